package cn.rensaza.stub.signin;

import cn.rensaza.common.web.channel.FreezeMain;

/**
 * Stand-in: registers the sign-in stand-in (txn-code login) with the front controller.
 */
public class InitModule implements cn.rensaza.common.component.module.InitModule {

	public void initModule() {
		FreezeMain.registerServlet(new SignIn());
	}
}
