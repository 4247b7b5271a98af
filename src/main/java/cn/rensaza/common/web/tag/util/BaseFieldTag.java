/*
 * A text input field tag nested in a GblockTag. When the tag ends, it finds the nearest enclosing
 * block and hands itself over; the block's theme then calls back prepareElement and
 * createElementLabel to build the HTML. Subclasses override writeField to route elsewhere and
 * prepareElement to change the element.
 */
package cn.rensaza.common.web.tag.util;

import cn.rensaza.common.web.tag.frame.GblockTag;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * Block中的字段(文本输入框): property是数据记录中的字段名，caption是标签.
 * 结束时由所在的GblockTag按风格输出.
 */
public class BaseFieldTag extends TagSupport {

	private static final long serialVersionUID = 1L;

	protected String property;

	protected String caption;

	protected String valign;

	protected String style;

	public int doEndTag() throws JspException {
		try {
			// Outside any block, findAncestorWithClass returns null and this call throws
			// NullPointerException.
			writeField((GblockTag) findAncestorWithClass(this, GblockTag.class));
		} finally {
			// style is reset even on error, because mergeStyle appends to it and a reused instance
			// would otherwise pile up styles.
			style = null;
		}
		return EVAL_PAGE;
	}

	protected void writeField(GblockTag block) throws JspException {
		block.writeField(this);
	}

	/** 加一项行内样式 */
	public void mergeStyle(String css) {
		// For example, style "width:80" merged with "color:red" gives "width:80;color:red".
		style = style == null || style.length() == 0 ? css : style + ";" + css;
	}

	public String prepareElement(int colidx, String value) throws JspException {
		return "<input type='text' name='" + property + "' value='" + value + "'"
				+ (style == null ? "" : " style='" + style + "'") + ">";
	}

	public String createElementLabel() throws JspException {
		return caption == null ? "" : caption;
	}

	public String getProperty() {
		return property;
	}

	public void setProperty(String property) {
		this.property = property;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public String getValign() {
		return valign;
	}

	public void setValign(String valign) {
		this.valign = valign;
	}

	public void setStyle(String style) {
		this.style = style;
	}
}
