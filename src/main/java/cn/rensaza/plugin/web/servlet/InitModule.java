/*
 * Module start-up hook that registers the four web actions of this package with FreezeMain.
 */
package cn.rensaza.plugin.web.servlet;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.web.channel.FreezeMain;

public class InitModule implements cn.rensaza.common.component.module.InitModule
{
	public void initModule() throws TxnException
	{
		FreezeMain.registerServlet( new ShowPage() );
		FreezeMain.registerServlet( new Logout() );
		FreezeMain.registerServlet( new MenuServlet() );
		FreezeMain.registerServlet( new CheckCodeServlet() );
	}
}
