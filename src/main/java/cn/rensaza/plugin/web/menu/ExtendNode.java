/*
 * Pairs a menu id with the class that supplies extra items for it, both read from a configuration
 * record. MenuNode's parser looks it up by node id and calls extendMenuNode, which loads that
 * class through the class factory and appends its items under the node.
 */
package cn.rensaza.plugin.web.menu;

import cn.rensaza.common.component.classloader.TxnClassFactory;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.web.menu.ExtendMenu;

public class ExtendNode {
  private String menuId=null;
  private String clazzName=null;

  public ExtendNode(DataBus data) {
    menuId = data.getValue("id");
    clazzName= data.getValue("class-name");

  }
  public String getMenuId(){return menuId;}
  public void setMenuId(String menuId) {this.menuId = menuId;}
  public String getClazzName(){return clazzName;}
  public void setClazzName(String clazzName) {this.clazzName=clazzName;}
  public void extendMenuNode(MenuNode node) throws TxnException {
    ExtendMenu extendMenu;
    try{
      extendMenu = (ExtendMenu)TxnClassFactory.getInstance().getObject(this, clazzName);
    }
    catch(TxnException e){
      // The load error gets a context message and is rethrown, so the node's parse fails instead
      // of going on without the extension.
      e.addMessage("加载菜单扩展类时错误");
      throw e;
    }
    node.addExtendNodes(extendMenu.prepareExtendMenu());
  }
}
