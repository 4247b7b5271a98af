/*
 * Serves the public "random" action, which writes a random check-code image from
 * RandomImageFactory straight into the response.
 */
package cn.rensaza.plugin.web.servlet;

import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.web.channel.UserServlet;
import cn.rensaza.common.web.image.RandomImageFactory;
import cn.rensaza.common.web.util.TxnForward;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 生成随机校验码图片
 *
 */
public class CheckCodeServlet extends UserServlet
{
	public String getActionName()
	{
		return "random";
	}

	public boolean isPublic( ) { return true; }
	
	public TxnForward doService( HttpServletRequest request, HttpServletResponse response ) throws TxnException
	{
		RandomImageFactory factory = RandomImageFactory.getInstance();
		// With no factory instance, nothing is written and the request still ends with no forward.
		if( factory != null )
		{
    		try
    		{
    			factory.prepareAddCode( request, response );
    		}
    		catch( Exception e )
    		{
    			// Any failure while writing is rethrown as a TxnDataException with code WEB003.
    			throw new TxnDataException( "WEB003:向客户端发送数据时错误", "发送图片数据时错误", e );
    		} // <== try
		} // <== if
		// The response is already written, so no forward is returned.
		return null;
	}
}
