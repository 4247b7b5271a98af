package cn.rensaza.common.web.menu;

import cn.rensaza.common.component.exception.TxnException;

/**
 * 菜单扩展: 菜单文件的expend中按类名创建(需要无参数的构造方法)，返回的菜单项加在同一编号的菜单下.
 */
public interface ExtendMenu {

	/** 扩展的菜单项，null时不增加 */
	ExtendMenuItemArray prepareExtendMenu() throws TxnException;
}
