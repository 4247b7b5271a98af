package cn.rensaza.stub.signin;

import cn.rensaza.common.component.Config;
import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.web.channel.UserServlet;
import cn.rensaza.common.web.context.UserContext;
import cn.rensaza.common.web.image.RandomImageFactory;
import cn.rensaza.common.web.util.TxnForward;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Stand-in for the sign-in (no user or password store is part of this code): /freeze.main?txn-code=login
 * accepts the name typed when the check code matches the one kept in the session by the random image,
 * and puts the user's context in the session: the optional menu-file parameter as the user's menu file,
 * the transaction codes of setting signin-txncode (comma separated) as the user's privileges, the optional
 * layout parameter as the user's page layout (WEB-INF/rensaza-layout.xml).
 */
public class SignIn extends UserServlet {

	public String getActionName() {
		return "login";
	}

	public boolean isPublic() {
		return true;
	}

	public TxnForward doService(HttpServletRequest request, HttpServletResponse response) throws TxnException {
		String name = getParameter(request, "name");
		if (name.length() == 0) {
			throw new TxnDataException("WEB004:没有输入用户名", "请输入用户名");
		}
		HttpSession session = request.getSession(true);
		Object code = session.getAttribute(RandomImageFactory.CODE_KEY);
		session.removeAttribute(RandomImageFactory.CODE_KEY);
		if (code == null || !code.equals(getParameter(request, "check-code"))) {
			throw new TxnDataException("WEB005:校验码错误", "校验码与图片不符");
		}
		String codes = Config.getInstance().getValue("signin-txncode");
		String[] txnCodes = codes == null ? new String[0] : codes.split("\\s*,\\s*");
		UserContext user = new UserContext(name, getParameter(request, "menu-file"), txnCodes);
		user.setLayoutName(getParameter(request, "layout"));
		session.setAttribute(UserContext.SESSION_KEY, user);
		return new TxnForward("/main.jsp", true);
	}
}
