/*
 * Sign-in check shared by the channels: a request counts as signed in when RequestUtil finds a
 * UserContext.
 */
package cn.rensaza.common.web.common;

import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.web.util.RequestUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 签到检查.
 */
public class Login {

	/**
	 * 用户没有签到时抛出WEB001
	 * @param channel 调用的通道，如freeze、jsp
	 */
	public static void checkLogin(String channel, HttpServletRequest request, HttpServletResponse response) throws TxnException {
		if (new RequestUtil(request).getUserContext() == null) {
			// The channel name goes only into the message text; FreezeMain and TxnServlet catch
			// this WEB001 and show the prompt page.
			throw new TxnDataException("WEB001:用户没有签到", "请先签到(" + channel + ")");
		}
	}
}
