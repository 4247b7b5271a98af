/*
 * Builds a menu tree from nested configuration records and renders it as JavaScript menu.addItem
 * calls. parserMenuNode reads one record, normalises its path and href, and derives fullPath and
 * fullName from the parent's values. It then builds the link expression in prepareHref, recurses
 * into the record's 'menu' children and applies any registered extension. addExtendNodes and
 * addMenuNode attach further nodes after parsing, each calling prepareHref once the child's full
 * values are set. Rendering walks the tree depth first, skipping nodes that checkMenu rejects and
 * dropping parents whose children all produce nothing.
 */
package cn.rensaza.plugin.web.menu;

import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.component.xml.XmlUtil;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.Recordset;
import cn.rensaza.common.web.auth.CheckFactory;
import cn.rensaza.common.web.auth.MenuPriv;
import cn.rensaza.common.web.common.HtmlUtil;
import cn.rensaza.common.web.menu.ExtendMenuItem;
import cn.rensaza.common.web.menu.ExtendMenuItemArray;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

public class MenuNode{
	private static final long serialVersionUID = 200505050101011102L;
  private static Logger log=TxnLogger.getLogger(MenuNode.class.getName());
  protected String id=null;
  protected String name=null;
  protected String href=null;
  protected String path=null;
  protected String target=null;
  //以上用于解析菜单树，所以以下数据才是生成菜单头的条件
  protected String tooltip=null;
  protected String icon=null;
  protected String openicon=null;
  protected boolean visible=true;
  protected String txnCode=null;
  /**
   * Slash-joined names from the root down, e.g. 'root/item'; sent as the cmd parameter and as the
   * menu name in permission checks.
   */
  protected String fullName=null;
  /**
   * The parent's fullPath joined with this node's path; children are parsed with it as their
   * menuPath.
   */
  protected String fullPath=null;
  /**
   * A ready JavaScript argument: bare null, a quoted absolute href, or a quoted freeze.main URL
   * built by prepareHref.
   */
  protected String xurl=null;
  /**
   * Set once href or fullPath is seen to start with "$(DOMAIN)"; nothing here clears it, and it
   * makes prepareHref prefix the link.
   */
  protected boolean domainUrl=false;
  protected MenuNodeArray subNodes=null;
  /**
   * Both id and name are required; a missing one throws before any field but those two is changed.
   */
  public void parserMenuNode(XmlMenu menu,String menuPath,String cmdPath,DataBus node) throws TxnException {
    id = node.getValue("id");
    name = node.getValue("name");
    if( id == null || name == null )
      throw new TxnDataException("100103:数据项不存在","菜单节点["+id+"]的内容不完整");
    setHref( node.getValue("href"));
    boolean isAbsolute = HtmlUtil.isAbsolute(href);
    // An absolute href discards the record's path, so fullPath ends up equal to menuPath.
    if(isAbsolute) path="";//如果绝对路径
    else{
      path = node.getValue("path");
      if( path == null ) path = "";
    }
    target = node.getValue("target");
    //以下只用于菜单头生成条件
    icon = node.getValue("icon");
    openicon = node.getValue("openicon");
    txnCode = node.getValue("txncode");
    String value = node.getValue("visible");
    // Only the exact, case-sensitive values "false", "0" and "no" hide the node; any other value,
    // or none, leaves it visible.
    if( (value!=null) && ( value.compareTo("false")==0 || value.compareTo("0")==0 || value.compareTo("no")==0) )
      visible = false;
    //path及href组合处理
    if( path.length() != 0 ){
      // Exactly one slash is kept between path and href: path 'app' with href 'a.jsp' gives href
      // '/a.jsp', and path 'app/' with href '/a.jsp' trims path to 'app'.
      if(href!=null){
        if(!path.endsWith("/")){//path无"/"结尾，要求href从"/"开始
          if(!href.startsWith("/"))
            href = "/" + href;
        }
        else if(href.startsWith("/"))//path有"/"结尾，href从"/"开始为错
          path = path.substring(0,path.length()-1);
      }
      //path增加"/"开始标识
      if( menuPath!=null && menuPath.endsWith("/") ){//要求菜单树path从"/"开始
        // Likewise one slash joins menuPath and path: menuPath '/sys/' with path '/app' drops
        // menuPath's slash, and menuPath '/sys' with path 'app' turns path into '/app', both
        // giving fullPath '/sys/app'.
        if( path.startsWith("/") )
          menuPath = menuPath.substring(0,menuPath.length()-1);
      }
      else if(!path.startsWith("/"))//菜单树path无"/"开始标识
        path = "/"+path;
    }
    if(menuPath!=null&&menuPath.length()!=0)
      fullPath = menuPath +  path;
    else fullPath = path;
    // With no cmdPath the fullName is just the name, and each level below adds '/name'.
    if(cmdPath!=null&&cmdPath.length()!=0)
      fullName = cmdPath+"/"+name;
    else fullName = name;
    // Runs after fullPath and fullName are final, because the link built here embeds both.
    prepareHref();
    try {
      // If reading the 'menu' recordset throws, the empty catch below leaves subNodes null and the
      // node is treated as a leaf.
      Recordset menuList = node.getRecordset("menu");
      subNodes = new MenuNodeArray();
      for( int ii=0; ii<menuList.size(); ii++){
        try{
          // Children are created from the runtime class, so a subclass tree stays of that
          // subclass; this needs a no-argument constructor.
          MenuNode menuNode = getClass().newInstance();
          // The child is added once it is parsed, so a child that fails to parse is left out and
          // only a console line is printed.
          menuNode.parserMenuNode(menu,fullPath,fullName,menuList.get(ii));
          subNodes.add(menuNode);
        }
        catch(Exception e){
          System.out.println("加载菜单["+name+"]子节点时错误");
        }
      }
    } catch (TxnException e) {
    }
    //判断是否有扩展菜单
    Object obj = menu.getExtendInfo().get(id);
    if(obj!=null)
      ((ExtendNode)obj).extendMenuNode(this);
  }

  protected void prepareHref(){
    // Without an href the link argument is the bare JavaScript null, unquoted.
    if(href==null)
      xurl="null";
    else{
      boolean isAbsolute = HtmlUtil.isAbsolute(href);
      if(isAbsolute){//如果绝对路径
        xurl = "'"+href+"'";
      }
      else{
        StringBuffer result = new StringBuffer();
        // The link's path goes without the 9-character "$(DOMAIN)" prefix, which is written before
        // the URL; fullPath keeps it for the children parsed after this node.
        String linkPath = fullPath.startsWith("$(DOMAIN)") ? fullPath.substring(9) : fullPath;
        // A "$(DOMAIN)" href, flagged in setHref, and a "$(DOMAIN)" fullPath give the same prefix;
        // the fullPath case also sets the flag.
        if(domainUrl==true)
          result.append("'$(DOMAIN)");
        else if(fullPath.startsWith("$(DOMAIN)")){
          domainUrl=true;
          result.append("'$(DOMAIN)");
        }
        else
          result.append("'");//链接必须要有的
          // Only the line above belongs to the else, so these appends run after whichever prefix was
          // written. An example result is
          // '$(DOMAIN)/freeze.main?txn-code=show&path=/app/sys&page=/a.jsp&cmd=root/item'.
          result.append("/freeze.main?txn-code=show&path=");
          result.append(linkPath);
          result.append("&page=");
          result.append(href);
          result.append("&cmd=");
          result.append(fullName);
          result.append("'");
          xurl = result.toString();
      }
    }
  }
  public String getId(){return id;}
  public void setId(String id){this.id=id;}
  public String getName(){return name;}
  /**
   * Renames the last segment of fullName, e.g. 'root/old' becomes 'root/new', and pushes the new
   * prefix to every descendant. When fullName has no slash after its first character the whole
   * value becomes the name; a null fullName stays null.
   */
  public void setName(String name){
    this.name=name;
    if(fullName!=null){
      int ptr = fullName.lastIndexOf("/");
      if(ptr>0)
        fullName = fullName.substring(0,ptr+1)+name;
      else fullName = name;
    }
    if(subNodes!=null){
      for(int ii=0; ii<subNodes.size(); ii++)
        subNodes.get(ii).setParentName(fullName);
    }
  }
  /**
   * Rebuilds fullName from the parent's and recurses, so a rename at any level reaches all
   * descendants.
   */
  public void setParentName(String parentName){
    fullName = parentName+"/"+name;
    if(subNodes!=null){
      for(int ii=0; ii<subNodes.size(); ii++)
        subNodes.get(ii).setParentName(fullName);
    }
  }
  public String getHref(){return href;}
  /**
   * An empty href is stored as null; a "$(DOMAIN)" prefix (9 characters) is stripped and recorded
   * in domainUrl, which this method never sets back to false.
   */
  public void setHref(String href){
    if(href==null||href.length()==0)
      this.href=null;
    else if(href.startsWith("$(DOMAIN)")){
      domainUrl=true;
      this.href = href.substring(9);
    }
    else this.href = href;
  }
  public String getPath(){return path;}
  public void setPath(String path){this.path=path;}
  public String getTarget(){return target;}
  public void setTarget(String target){this.target=target;}
  public String getTooltip(){return tooltip;}
  public void setTooltip(String tooltip){this.tooltip=tooltip;}
  public String getIcon(){return icon;}
  public void setIcon(String icon){this.icon=icon;}
  public String getOpenicon(){return openicon;}
  public void setOpenicon(String openicon){this.openicon=openicon;}
  public boolean getVisible(){return visible;}
  public void setVisible(boolean visible){this.visible=visible;}
  public String getTxnCode(){return txnCode;}
  public void setTxnCode(String txnCode){this.txnCode=txnCode;}
  public String getFullName(){return fullName;}
  public void setFullName(String fullName){this.fullName=fullName;}
  public String getFullPath(){return fullPath;}
  public void setFullPath(String fullPath){this.fullPath=fullPath;}
  public MenuNodeArray getSubNodes(){return subNodes;}
  public void setSubNodes(MenuNodeArray subNodes){this.subNodes=subNodes;}
  /**
   * Searches direct children only, returning the first with a matching id or null.
   */
  public MenuNode getSubNode(String id){
	  MenuNode nd = null;
	  if(subNodes!=null)
		  nd = subNodes.get(id);
	  return nd;
  }
  //----------------------------------------------------------------
  //内部菜单权限检查方法
  //----------------------------------------------------------------
  protected boolean checkMenu(HttpServletRequest request){
    // A hidden node is rejected before any check; a node without a transaction code is allowed for
    // any request; otherwise the check factory decides from the node's permission data.
    if( !visible ) return false;
    if(txnCode==null||txnCode.length()==0) return true;
    return CheckFactory.getInstance().checkMenu(request, getMenuPriv());
  }
  /**
   * Builds a fresh permission descriptor on each call from the node's id, full path, full name,
   * href and transaction code.
   */
  public MenuPriv getMenuPriv(){
	  MenuPriv priv = new MenuPriv();
	  priv.setMenuId(id);
	  priv.setMenuPath(fullPath);
	  priv.setMenuName(fullName);
	  priv.setMenuPage(href);
	  priv.setTxnCode(txnCode);
	  return priv;
  }
  //----------------------------------------------------------------
  //内部菜单树解析方法
  //----------------------------------------------------------------
  public void addExtendNodes(ExtendMenuItemArray items){
    String name=null;
    String path=null;
    ExtendMenuItem item;
    MenuNode nd=null;
    if( items == null ) return;
    if(subNodes==null)
      subNodes = new MenuNodeArray();
    for( int ii=0; ii<items.size(); ii++ ){
      try{
        item = items.get(ii);
        nd = getClass().newInstance();
        nd.setId(item.getId());
        name = item.getName();
        nd.setName(name);
        // With an empty name the child's fullName stays null, since setName only rewrites a
        // fullName that exists.
        if( name!= null && name.length()!=0) 
          nd.setFullName(fullName+"/"+name);
        path = item.getPath();
        nd.setPath(path);
        // Example: fullPath '/sys' with path 'x' gives '/sys/x'; with no path the child gets
        // '/sys/', and a fullPath already ending in '/' is reused unchanged.
        if(path!=null&&path.length()!=0)
          nd.setFullPath(fullPath+"/"+path);
        else if(!fullPath.endsWith("/"))
          nd.setFullPath(fullPath+"/");
        else
          nd.setFullPath(fullPath);
        nd.setHref(XmlUtil.filter(item.getHref()));
        // prepareHref runs only after setFullPath, since the link embeds the child's fullPath and
        // fullName.
        nd.prepareHref();
        subNodes.add(nd);
        nd.addExtendNodes(item.getSubNodes());
      }
      catch(Exception e){
          log.error("增加节点时错误",e);
      }
    }
  }

  /**
   * Inserts a node by a slash-separated id such as '/a/b': the first segment is found or created
   * among the children and the rest is passed to it recursively, so missing levels are filled with
   * placeholders.
   */
  public void addMenuNode(String id,String name,String href,String path){
    String cid=null;
    String pid=null;
    id=id.trim();
    if( id.startsWith("/") )
      id = id.substring(1);//取消首个"/"
    int iptr = id.indexOf("/");
    if( iptr< 0 )
      pid = id;
    else{
      pid = id.substring(0,iptr);
      cid = id.substring(iptr+1).trim();
    }
    if(subNodes==null)
      subNodes = new MenuNodeArray();
    // An existing child with this id is reused as is, so for the last segment a duplicate id
    // changes nothing.
    MenuNode nd=subNodes.get(pid);
    if(nd==null) {
      try {
        nd = getClass().newInstance();
        nd.setId( pid );
        // Last segment, the real node. Example: on root, addMenuNode('/a/b','Item','x.jsp','p')
        // creates placeholder 'a', then under it node 'b' with fullName equal to root's fullName
        // plus '/Item'.
        if( cid==null || cid.length()==0 ){
          nd.setName( name );
          nd.setHref( XmlUtil.filter(href) );
          nd.setPath( path );
          nd.setFullName(fullName+"/"+name);
          if(path!=null &&path.length()!=0)
            nd.setFullPath(fullPath+"/"+path);
          else if(!fullPath.endsWith("/"))
            nd.setFullPath(fullPath+"/");
          else
            nd.setFullPath(fullPath);
        }
        else{
          // A placeholder takes its id as name, has no href and copies this node's fullName and
          // fullPath, so it adds no level to the names and paths below it; it renders only if one
          // of its children renders.
          nd.setName( pid );
          nd.setHref(null);
          nd.setPath("");
          nd.setFullName(fullName);
          nd.setFullPath(fullPath);
        }
        nd.prepareHref();
        subNodes.add(nd);
      } catch (Exception e) {
          log.error("增加节点时错误", e);
      }
    }
    if(cid!=null&&cid.length()!=0)
      nd.addMenuNode(cid,name,href,path);
  }

  //----------------------------------------------------------------
  //内部菜单头生成方法
  //----------------------------------------------------------------
  public String createMenuNode(String rootNode,String parentNode,HttpServletRequest request){
    if( rootNode == null || rootNode.length() == 0 )
      return createMenuNode(parentNode,request);
    String nodeName = id;
    if(rootNode.compareTo(nodeName)==0){
        StringBuffer result = new StringBuffer();
        if(href!=null && href.length()!=0)//顶结点有效
          createMenuNode(result,"",request);
        createSubMenuNode(result,null,request);
        return result.toString();
    }
    if(subNodes != null){
      for( int ii=0; ii< subNodes.size(); ii++){
        // The first match found depth first wins, even if it renders nothing.
        String str = subNodes.get(ii).createMenuNode(rootNode,null,request);
        if(str!=null) return str;
      }
    }
    return null;
  }

  protected String createMenuNode(String parentNode,HttpServletRequest request){
    StringBuffer result = new StringBuffer();
    // Rejected nodes render nothing and their subtrees are skipped.
    if( !checkMenu(request) ) return null;
    String nodeName = id;
    // A node with children is written before them, but the whole block is discarded when no child
    // renders, even if this node has an href; a childless node renders only with an href.
    if(subNodes!=null && subNodes.size() >= 1){
      createMenuNode(result,parentNode,request);
      if(!createSubMenuNode(result,nodeName,request))
        return null;
    }
    else if(href!=null && href.length()!=0)
      createMenuNode(result,parentNode,request);
    else return null;
    return result.toString();
  }
  /**
   * Appends one line menu.addItem('<parent id>', <arguments>); with an empty parent id for
   * top-level items.
   */
  private void createMenuNode(StringBuffer result,String pnode,HttpServletRequest request){
    String value = prepareMenuNode(request);
    result.append("menu.addItem('");
    if(pnode!=null)
      result.append(pnode);
    result.append("', ");
    result.append(value);
    result.append(");\n");
  }

  /**
   * Renders each child with this node's id as its parent; returns true when at least one child
   * produced text.
   */
  private boolean createSubMenuNode(StringBuffer result,String nodeName,HttpServletRequest request){
    boolean flag = false;
    if( subNodes == null ) return flag;
    for( int ii=0; ii< subNodes.size(); ii++ ){
      String str = subNodes.get(ii).createMenuNode(nodeName,request);
      if( str!= null ) {
        result.append(str);
        flag = true;
      }
    }
    return flag;
  }

  /**
   * Produces the arguments in the order name, link, target, tooltip, icon, open icon, id; strings
   * are wrapped in single quotes and missing ones become bare null, e.g. "'Home', null, null,
   * null, null, null, 'home' ".
   */
  protected String prepareMenuNode(HttpServletRequest request){
    StringBuffer result = new StringBuffer();
    result.append("'");
    result.append(name);
    result.append("', ");
    result.append(xurl);
    result.append(", ");
    if(target!=null){
      result.append("'");
      result.append(target);
      result.append("', ");
    }
    else result.append("null, ");
    if(tooltip!=null){
      result.append("'");
      result.append(tooltip);
      result.append("', ");
    }
    else result.append("null, ");
    if(icon!=null){
      result.append("'");
      result.append(icon);
      result.append("', ");
    }
    else result.append("null, ");
    if(openicon!=null){
      result.append("'");
      result.append(openicon);
      result.append("', ");
    }
    else result.append("null, ");
    if(id!=null){
      result.append("'");
      result.append(id);
      result.append("' ");
    }
    else result.append("null ");
    return result.toString();
  }
}
