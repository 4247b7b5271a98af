/*
 * Public "show" action that stores the menu path and command in the session's control data. It
 * then joins the path and page parameters into a target and forwards there. It returns no forward
 * when the target leads into WEB-INF or META-INF or climbs above its start.
 */
package cn.rensaza.plugin.web.servlet;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.web.channel.UserServlet;
import cn.rensaza.common.web.context.ControlData;
import cn.rensaza.common.web.util.TxnForward;

import java.net.URLDecoder;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 显示页面的服务器
 *
 */
public class ShowPage extends UserServlet
{
	public String getActionName( )
	{
		return "show";
	}

	/**
	 * 设置是否为公共 ACTION
	 */
	public boolean isPublic(){ return true; }

	public TxnForward doService( HttpServletRequest request, HttpServletResponse response ) throws TxnException
	{
		String path = getParameter( request, "path" );
		String cmd  = getParameter( request, "cmd" );
		String page = getParameter( request, "page" );

		ControlData ctrlData = ControlData.getControlData( request.getSession( false ) );
		ctrlData.saveMenuPath( path, cmd );

		String nextPage ;
		// Targets containing ".do" or ".do?" after the first character, and /monitor.service
		// targets, are used as given without joining path.
		if( page.endsWith( ".do" ) || page.indexOf( ".do?" ) > 0 )
		{
			// 表示执行请求转发
			nextPage = page;
		}
		else if( page.startsWith( "/monitor.service" ) )
		{
			nextPage = page;
		}
		else
		{
			// Joins with exactly one slash: "/app/" + "/a.jsp" and "/app" + "a.jsp" both give
			// "/app/a.jsp".
			if( path.endsWith( "/" ) )
			{
				if( page.startsWith( "/" ) )
				{
					nextPage = new StringBuffer().append( path ).append( page.substring( 1 ) ).toString();
				}
				else
				{
					nextPage = new StringBuffer().append( path ).append( page ).toString();
				}
			}
			else
			{
				if( page.startsWith( "/" ) )
				{
					nextPage = new StringBuffer().append( path ).append( page ).toString();
				}
				else
				{
					nextPage = new StringBuffer().append( path ).append( "/" ).append( page ).toString();
				}
			}
		}

		// Checked for every branch, including the .do and monitor targets used as given.
		if( isProtectedPath( nextPage ) )
		{
			return null;
		}

		return new TxnForward( nextPage, false );
	}

	/**
	 * Drops the query and any ";" parameters, URL-decodes once, turns backslashes into slashes,
	 * then walks the segments keeping a depth count. "/a/../../x.jsp" goes a→1, ..→0, ..→-1 and is
	 * refused; "/a/%2e%2e/WEB-INF/web.xml" decodes to a path with WEB-INF and is refused.
	 */
	private static boolean isProtectedPath( String target )
	{
		String p = target;
		int q = p.indexOf( '?' );
		if( q >= 0 ) p = p.substring( 0, q );
		int s = p.indexOf( ';' );
		if( s >= 0 ) p = p.substring( 0, s );
		try
		{
			p = URLDecoder.decode( p, "UTF-8" );
		}
		catch( Exception e )
		{
			// A malformed escape such as "%zz" makes decoding throw, and the target is refused.
			return true;
		}
		p = p.replace( '\\', '/' );

		String[] segs = p.split( "/" );
		int depth = 0;
		for( int i=0; i<segs.length; i++ )
		{
			String seg = segs[i].trim();
			// Empty segments from leading or doubled slashes, and "." segments, leave the depth
			// unchanged; trimming makes " WEB-INF" match as well.
			if( seg.length() == 0 || seg.equals( "." ) ) continue;
			if( seg.equals( ".." ) )
			{
				depth--;
				if( depth < 0 ) return true;
				continue;
			}
			if( seg.equalsIgnoreCase( "WEB-INF" ) || seg.equalsIgnoreCase( "META-INF" ) ) return true;
			depth++;
		}
		return false;
	}
}
