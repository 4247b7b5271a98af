/*
 * Base class and registry for block themes. On its first call getTheme reads the class names
 * listed under block-theme in the config, creates each through TxnClassFactory, and registers it
 * under getThemeName(); later calls only look up. Subclasses produce the head, body start, body
 * stop and tail, while the shared helpers build field cells, hidden inputs and the button row,
 * taking values from the first record of the tag's data source.
 */
package cn.rensaza.common.web.tag.theme;

import cn.rensaza.common.component.Config;
import cn.rensaza.common.component.classloader.TxnClassFactory;
import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.component.xml.XmlUtil;
import cn.rensaza.common.context.Recordset;
import cn.rensaza.common.web.tag.frame.GblockTag;
import cn.rensaza.common.web.tag.input.GhiddenTag;
import cn.rensaza.common.web.tag.util.BaseFieldTag;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.jsp.JspException;

import org.apache.log4j.Logger;

/**
 * Block的风格: 为GblockTag填缺省属性，生成头、体、字段、菜单行和尾.
 * 风格按getThemeName()登记，类名取自/WEB-INF/rensaza-config.xml的block-theme(逗号分隔)，第一次使用时装载.
 */
public abstract class BlockTheme implements Serializable {

	private static Logger log = TxnLogger.getLogger(BlockTheme.class.getName());

	private static HashMap themes = null;

	/** 名称为name的风格，没有登记时为null */
	public static synchronized BlockTheme getTheme(String name) {
		if (themes == null) {
			themes = new HashMap();
			String names = Config.getInstance().getValue("block-theme");
			// Splits on runs of commas or whitespace after trimming, so " a.X, b.Y " gives a.X and
			// b.Y; a missing setting registers nothing.
			String[] list = names == null ? new String[0] : names.trim().split("[,\\s]+");
			for (int i = 0; i < list.length; i++) {
				try {
					// A class that fails to load or is not a BlockTheme is logged and skipped
					// while the others still register; for two themes with one name, the later one
					// wins.
					BlockTheme theme = (BlockTheme) TxnClassFactory.getInstance().getObject(null, list[i]);
					themes.put(theme.getThemeName(), theme);
				} catch (Exception e) {
					log.error("装载Block风格[" + list[i] + "]时错误", e);
				}
			}
		}
		return (BlockTheme) themes.get(name);
	}

	public abstract String getThemeName();

	/** 只为页面没有设置的属性填缺省值 */
	public abstract void initTag(GblockTag tag);

	public abstract String prepareHead(GblockTag tag);

	public abstract String prepareBodyStart(GblockTag tag);

	public abstract String prepareBodyStop(GblockTag tag);

	public abstract String prepareTail(GblockTag tag);

	/**
	 * 菜单行的按钮(submit、reset属性)，没有按钮时为null
	 */
	protected ArrayList getMenuList(GblockTag tag) {
		ArrayList list = new ArrayList();
		// The submit and reset texts become the button labels, and both buttons use menustyle as
		// their class.
		if (tag.getSubmit() != null)
			list.add("<input type='submit' class='" + tag.getMenustyle() + "' value='" + tag.getSubmit() + "'>");
		if (tag.getReset() != null)
			list.add("<input type='reset' class='" + tag.getMenustyle() + "' value='" + tag.getReset() + "'>");
		// null instead of an empty list makes prepareMenu output an empty cell.
		return list.size() == 0 ? null : list;
	}

	/**
	 * 菜单行的开始，tailheight为null时不设高度
	 */
	protected void prepareMenuLine(StringBuffer buffer, GblockTag tag, String tailheight, String valign) {
		buffer.append("<tr");
		if (tailheight != null)
			buffer.append(" height='").append(tailheight).append("'");
		buffer.append(" valign='").append(valign).append("'");
		if (tag.getTailstyle() != null)
			buffer.append(" class='").append(tag.getTailstyle()).append("'");
		buffer.append(">\n");
	}

	/**
	 * 菜单行的单元格(跨所有列)，按钮之间两个空格，并结束菜单行
	 */
	protected void prepareMenu(StringBuffer buffer, GblockTag tag, ArrayList menuList) {
		// Each field takes two cells, label and input, so the button cell spans twice the column
		// count, for example 6 for 3 columns.
		buffer.append("<td align='center' colspan='").append(2 * tag.getColumnCount()).append("'>\n");
		if (menuList != null) {
			for (int ii = 0; ii < menuList.size(); ii++) {
				if (ii > 0)
					buffer.append("&nbsp;&nbsp;");
				buffer.append(menuList.get(ii));
			}
		}
		buffer.append("\n</td></tr>\n");
	}

	/**
	 * 一个字段: 标签单元格和输入单元格，最后的&lt;td&gt;由调用者结束.
	 * lastflag: 1 行中最后的字段，2 后面还有字段，0 通栏(标签和元素不加单元格)
	 */
	public String prepareField(GblockTag tag, BaseFieldTag fieldDefine, int colidx, int lastflag)
			throws JspException {
		String elem = fieldDefine.prepareElement(colidx, getValue(tag, fieldDefine.getProperty()));
		String caption = fieldDefine.createElementLabel();
		// Full-width fields (lastflag 0) get the label and element with no cells around them.
		if (lastflag == 0)
			return caption + elem;
		StringBuffer ret = new StringBuffer(256);
		ret.append("<td class='").append(tag.getLabelstyle()).append("'");
		String valign = fieldDefine.getValign();
		if (valign != null && valign.length() != 0)
			ret.append(" valign='").append(valign).append("'");
		ret.append(">").append(caption).append("</td>\n");
		// The input cell is left open; the caller appends its closing td.
		ret.append("<td class='").append(tag.getBodystyle()).append("'>").append(elem);
		return ret.toString();
	}

	public String prepareHidden(GblockTag tag, GhiddenTag fieldDefine, int lastflag) throws JspException {
		return fieldDefine.prepareElement(lastflag, getValue(tag, fieldDefine.getProperty()));
	}

	/** 数据源第一条记录中字段的值(已过滤)，没有时为空串 */
	private String getValue(GblockTag tag, String name) {
		Recordset rs = tag.getDataSource();
		// Only row 0 is read, and a null or empty record set or a missing field gives an empty
		// string.
		String value = rs == null || rs.size() == 0 ? null : rs.get(0).getValue(name);
		// The value passes through XmlUtil.filter before field tags place it inside attribute
		// quotes.
		return value == null ? "" : XmlUtil.filter(value);
	}
}
