/*
 * Holds one menu definition and turns it into the JavaScript that builds the menu tree.
 * loadMenuFile fills the title, text, root icon, extension entries and top-level nodes from a
 * DataBus, and addMenuNode can append more top-level nodes afterwards. getMenuTree walks the
 * top-level nodes through the overridable getMenuTreeNodes. getMenuList walks the whole node tree
 * to collect each node's MenuPriv. Every node is created by TxnClassFactory from nodeClassName, so
 * a subclass name given to the constructor changes the node type used everywhere.
 */
package cn.rensaza.plugin.web.menu;

import cn.rensaza.common.component.classloader.TxnClassFactory;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.Recordset;

import java.io.Serializable;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

public class XmlMenu implements Serializable
{
	private static final long serialVersionUID = 200505050101011101L;

	/**
	 * The default node class.
	 */
	private static final String menuNodeClass = MenuNode.class.getName();

	/**
	 * Request parameter name that MenuServlet reads to choose the root node it passes to
	 * getMenuTree.
	 */
	public static String ROOT_MENU_NODE = "root-path";

	private static Logger log = TxnLogger.getLogger( XmlMenu.class.getName() );

	private String title = null;
 
	private String menuText = null;

	private String rootIcon = null;
    
	/**
	 * One ExtendNode per menu id, filled by loadMenuFile; a repeated id overwrites the earlier
	 * entry, and the map is never cleared between loads.
	 */
	private HashMap extendInfo = new HashMap();

	/**
	 * Top-level nodes only; children hang off each node. Null when nothing is loaded.
	 */
	private MenuNode[] nodeList = null;

	/**
	 * The created object is cast to MenuNode, so this must name MenuNode or a subclass.
	 */
	private String nodeClassName = menuNodeClass;

//-----------------------------------------------------------------------------
	public XmlMenu()
	{
	}
	/**
	 * A null or empty name is replaced by the default only in loadMenuFile, not in addMenuNode.
	 */
	public XmlMenu( String nodeClassName )
	{
		this.nodeClassName = nodeClassName;
	}

	public String getMenuText(){ return this.menuText; }
	public void setMenuText( String menuText ){ this.menuText = menuText; }

	public MenuNode[] getNodeList(){ return this.nodeList; }
	public void setNodeList( MenuNode[] nodeList ){ this.nodeList = nodeList; }

	public String getRootIcon() {  		return this.rootIcon; 	}
	public void setRootIcon( String rootIcon ) { this.rootIcon = rootIcon; }

	public String getTitle() {  		return this.title; 	}
	public void setTitle( String title ) { this.title = title; }

	public HashMap getExtendInfo(){ return this.extendInfo; }
	public void setExtendInfo( HashMap extendInfo ){ this.extendInfo = extendInfo; }


//-----------------------------------------------------------------------------
// 增加一个菜单节点
	public void addMenuNode( String id, String name, String href, String path )
	{
		try
		{
			// If the class can't be created or isn't a MenuNode, the catch below logs it and the
			// node is not added.
			MenuNode nd = (MenuNode)TxnClassFactory.getInstance().getObject( this, nodeClassName );
			nd.setId( id );
			nd.setName( name );
			nd.setHref( href );
			nd.setPath( path );
			// A top-level node has no parent, so its full name and full path are just its own.
			nd.setFullName( name );
			nd.setFullPath( path );

			// Grows by copying into an array one longer: with 3 nodes, a 4-slot array gets the old
			// nodes at 0–2 and the new one at 3.
			if( this.nodeList == null || this.nodeList.length < 1 )
			{
				this.nodeList = new MenuNode[1];
				this.nodeList[0] = nd;
			}
			else
			{
				// 扩充节点数组
				int num = this.nodeList.length;
				MenuNode[] tmp = new MenuNode[num + 1];
				for( int i=0; i<num; i++ )
				{
					tmp[i] = this.nodeList[i];
				}
				tmp[num] = nd;

				this.nodeList = tmp;
			}
		}
		catch(Exception e)
		{
			// Failure is only logged; nodeList keeps its previous contents.
			log.error( "增加节点时错误", e );
		}
	}
//-----------------------------------------------------------------------------
// 生成菜单树定义
	protected String getMenuTreeNodes( HttpServletRequest request, String rootNode, MenuNode node ) throws TxnException
	{
		// Hook for subclasses to change per-node output; a null parent marks a top-level node.
		return node.createMenuNode( rootNode, null, request );
	}

	public String getMenuTree( String rootNode, HttpServletRequest request ) throws TxnException
	{
		StringBuffer menuTree = new StringBuffer( );

		menuTree.append("<script language=\"javascript\">\n");
		menuTree.append("function _createMenuDefine( menu ){\n");
		menuTree.append("menu.menuIcons.menuText = '");
		// A null menuText or rootIcon is appended as the text "null".
		menuTree.append(menuText);
		menuTree.append("';\n");
		menuTree.append("menu.menuIcons.rootIcon = '");
		menuTree.append(rootIcon);
		menuTree.append("';\n");

		// welcomePage is not defined here and must exist in the page's script.
		menuTree.append("menu.MTHomePage = welcomePage;\n");


		if( nodeList != null )
		{
			for( int ii=0; ii<nodeList.length; ii++ )
			{
				String str = getMenuTreeNodes( request, rootNode, nodeList[ii] );
				// A null result means that node adds nothing to the tree.
				if( str != null )
				{
					menuTree.append( str );
				}
			}
    	}
		else
		{
			// Without nodes, an empty _createMenuDefine function is still produced.
			log.info( "没有初始化菜单，生成空菜单树" );
		}

		menuTree.append("}\n");
		menuTree.append("</script>\n");

		return menuTree.toString( );
	}

//-----------------------------------------------------------------------------
//  加载菜单配置数据
	public void loadMenuFile( DataBus menuData )
	{
		// With null data, every field keeps its previous value.
		if( menuData == null )
		{
			log.warn( "菜单信息为空" );
			return;
		}

		this.title = menuData.getValue( "title" );
		if( this.title == null )
		{
			this.title = "示例软件商业应用软件";
		}

		this.menuText = menuData.getValue( "menu-text" );
		if( this.menuText == null )
		{
			this.menuText = "示例软件";
		}

		this.rootIcon = menuData.getValue( "root-icon" );
		if( this.rootIcon == null )
		{
			this.rootIcon = "menu_new_root.gif";
		}


		try
		{
			// Any exception here, such as a missing "expend" recordset, is ignored, so extension
			// data is optional; entries read before a failure stay in the map.
			Recordset extList = menuData.getRecordset( "expend" );

			for( int ii=0; ii<extList.size(); ii++ )
			{
				DataBus ext = extList.get( ii );
				ExtendNode info = new ExtendNode( ext );
				this.extendInfo.put( info.getMenuId(), info );
			} // <== for
		}
		catch( Exception e ) { }

		Recordset menuList = null;
		try
		{
			// A missing "menu" recordset is treated like an empty one.
			menuList = menuData.getRecordset( "menu" );
		}
		catch( Exception e )
		{
			menuList = null;
		}

		if( menuList == null || menuList.size() < 1 )
		{
			log.warn( "没有找到菜单项" );
			// Drops any earlier nodes, but the title, text, icon and extension entries set above
			// stay updated.
			this.nodeList = null;
			return;
		}

		if( this.nodeClassName == null || this.nodeClassName.length() == 0 )
			this.nodeClassName = menuNodeClass;

		// 递归方式解析节点首先获得根节点
		try
		{
			int num = menuList.size();
			// On a TxnException the partly filled array is discarded so that nodeList is null.
			this.nodeList = new MenuNode[num];
			TxnClassFactory classLoader = TxnClassFactory.getInstance();
			for( int ii=0; ii<num; ii++ )
			{
				DataBus node = menuList.get( ii );
				this.nodeList[ii] = (MenuNode)classLoader.getObject( this, this.nodeClassName );
				// Called with null parent arguments because each entry here is a top-level node.
				this.nodeList[ii].parserMenuNode( this, null, null, node );
			} // <== for
		}
		catch( TxnException e )
		{
			log.warn( "加载配置文件时错误", e );
			this.nodeList = null;
			return;
		}
    }
    
//-------------------------------------------------------------------------------------------------
//	取得菜单配置列表，列表为 HashMap，成员为 MenuPriv
	public HashMap getMenuList()
	{
		// Keys are node ids and values come from getMenuPriv.
		HashMap menuList = new HashMap();

		MenuNode[] funcs = getNodeList();
		if( funcs != null )
		{
			for( int ii=0; ii<funcs.length; ii++ )
			{
				addMenuPriv( menuList, funcs[ii] );
			}
		}

		return menuList;
	}
//-------------------------------------------------------------------------------------------------
//	设定某个功能配置
	private void addMenuPriv( HashMap menuList, MenuNode node )
	{
		// Only nodes with a non-empty href are recorded, but children are visited regardless, so a
		// group node without an href contributes only its descendants. When an id repeats, the
		// node visited later in this depth-first walk wins.
		String href = node.getHref();
		if( href != null && href.length() != 0 )
		{
    		menuList.put( node.getId(), node.getMenuPriv() );
		}

		MenuNodeArray funcs = node.getSubNodes();
		if( funcs != null )
		{
			for( int ii=0; ii<funcs.size(); ii++ )
			{
				addMenuPriv( menuList, funcs.get( ii ) );
			}
		}
	}
}//==>class
