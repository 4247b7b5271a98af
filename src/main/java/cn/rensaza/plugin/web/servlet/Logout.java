/*
 * Non-public "logout" action that ends the current session and forwards to the configured login
 * page.
 */
package cn.rensaza.plugin.web.servlet;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.web.WebConfig;
import cn.rensaza.common.web.channel.UserServlet;
import cn.rensaza.common.web.util.TxnForward;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * 安全退出
 */
public class Logout extends UserServlet
{
	/**
	 * 取得 ACTION 的名称
	 */
	public String getActionName() { return "logout"; }

	/**
	 * 设置是否为公共 ACTION
	 */
	public boolean isPublic() { return false; }

	public TxnForward doService(HttpServletRequest request, HttpServletResponse response) throws TxnException
	{
		// Passing false avoids creating a session just to destroy it; without a session, no
		// forward is returned.
		HttpSession session = request.getSession( false );
		if( session == null ) return null;

		session.invalidate();

		return new TxnForward( WebConfig.getInstance().getLoginPage(), false );
	}
}
