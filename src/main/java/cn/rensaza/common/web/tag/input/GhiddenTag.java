/*
 * A hidden field inside a block: instead of taking a table cell, it asks the block for writeHidden
 * and renders a plain hidden input holding the filtered record value.
 */
package cn.rensaza.common.web.tag.input;

import cn.rensaza.common.web.tag.frame.GblockTag;
import cn.rensaza.common.web.tag.util.BaseFieldTag;

import javax.servlet.jsp.JspException;

/**
 * Block中的隐藏字段.
 */
public class GhiddenTag extends BaseFieldTag {

	private static final long serialVersionUID = 1L;

	protected void writeField(GblockTag block) throws JspException {
		block.writeHidden(this);
	}

	public String prepareElement(int lastflag, String value) throws JspException {
		return "<input type='hidden' name='" + property + "' value='" + value + "'>\n";
	}
}
