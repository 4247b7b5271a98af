/*
 * Renders a JSP block as an HTML table. doStartTag picks a BlockTheme by name (classical when
 * unset), lets it fill defaults into this tag's attributes, and prints the head and body start.
 * Nested field tags call writeField, which lays fields across getColumnCount() columns, opening
 * and closing each tr and counting fields in fieldCount; hidden fields go through writeHidden and
 * take no cell. doEndTag closes a partial row, prints the body stop and tail, then clears every
 * attribute, because the theme writes into the same fields the page sets and a reused tag instance
 * would otherwise keep them.
 */
package cn.rensaza.common.web.tag.frame;

import cn.rensaza.common.context.Recordset;
import cn.rensaza.common.web.tag.input.GhiddenTag;
import cn.rensaza.common.web.tag.theme.BlockTheme;
import cn.rensaza.common.web.tag.util.BaseFieldTag;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * Block(框架)标签: 按theme属性取风格(缺省classical)，风格只为页面没有设置的属性填缺省值;
 * 开始时输出头和体的开始，体中的字段标签按columns列排成行，结束时输出菜单行和尾.
 */
public class GblockTag extends TagSupport {

	private static final long serialVersionUID = 1L;

	/**
	 * Page attributes; initTag may replace the ones left null with theme defaults, and clear
	 * resets all of them after each use.
	 */
	private String name;
	private String recordId;
	private String align;
	private String width;
	private String height;
	private String border;
	private String bordercolor;
	private String styleClass;
	private String caption;
	private String headalign;
	private String headheight;
	private String headstyle;
	private String headcolor;
	private String icon;
	private String nowrap;
	private String tailheight;
	private String tailstyle;
	private String tailcolor;
	private String bgcolor;
	private String menustyle;
	private String bodystyle;
	private String labelstyle;
	private String rowheight;
	private String submit;
	private String reset;
	private String columns;
	private String theme;

	private boolean bodyline;

	/**
	 * The theme reads field values from the first record only; null or empty gives empty values.
	 */
	private Recordset dataSource;

	/**
	 * Set in doStartTag and used by every write until clear, so writeField and writeHidden need
	 * doStartTag to have run first.
	 */
	private BlockTheme blockTheme;

	/** 已输出的字段数 */
	private int fieldCount;

	public int doStartTag() throws JspException {
		// A theme name that is not registered gives null and stops the page with a JspException.
		blockTheme = BlockTheme.getTheme(theme == null ? "classical" : theme);
		if (blockTheme == null)
			throw new JspException("没有Block风格[" + theme + "]");
		// Defaults are filled before any output, so the head and body start see them.
		blockTheme.initTag(this);
		// Reset on each use, because the count drives the row breaks in writeField and doEndTag.
		fieldCount = 0;
		write(blockTheme.prepareHead(this));
		write(blockTheme.prepareBodyStart(this));
		return EVAL_BODY_INCLUDE;
	}

	public int doEndTag() throws JspException {
		try {
			// A row is still open when the count is not a multiple of the columns; for example, 5
			// fields in 2 columns leave the third row open, so it is closed here.
			if (fieldCount % getColumnCount() != 0)
				write("</tr>\n");
			write(blockTheme.prepareBodyStop(this));
			write(blockTheme.prepareTail(this));
		} finally {
			// Cleared in finally so that even a failed output leaves no attribute for the next use
			// of this instance.
			clear();
		}
		return EVAL_PAGE;
	}

	/**
	 * 输出一个字段: 行的第一个字段先开始一行，字段后结束单元格，行满时结束该行
	 */
	public void writeField(BaseFieldTag field) throws JspException {
		// colidx is the field's position within its row; lastflag is 1 for the last column and 2
		// otherwise, and 0 is never produced here. With 3 columns, the fifth field has count 4, so
		// colidx is 1 and lastflag is 2, and no row starts or ends.
		int colidx = fieldCount % getColumnCount();
		int lastflag = colidx == getColumnCount() - 1 ? 1 : 2;
		if (colidx == 0)
			write("<tr" + (rowheight == null ? "" : " height='" + rowheight + "'") + ">\n");
		// The theme returns its cells with the last td still open, so it is closed here.
		write(blockTheme.prepareField(this, field, colidx, lastflag) + "</td>\n");
		if (lastflag == 1)
			write("</tr>\n");
		fieldCount++;
	}

	public void writeHidden(GhiddenTag field) throws JspException {
		// Hidden inputs take no cell and leave fieldCount unchanged, so they do not shift the
		// column layout.
		write(blockTheme.prepareHidden(this, field, 1));
	}

	private void write(String text) throws JspException {
		try {
			pageContext.getOut().print(text);
		} catch (IOException e) {
			throw new JspException(e);
		}
	}

	/** 列数(columns属性，缺省1) */
	public int getColumnCount() {
		// columns must be a positive integer: text that is not a number throws
		// NumberFormatException, and 0 makes the modulo in writeField and doEndTag throw
		// ArithmeticException.
		return columns == null || columns.length() == 0 ? 1 : Integer.parseInt(columns);
	}

	/** 风格设置的属性不留到下一次使用 */
	private void clear() {
		name = null;
		recordId = null;
		align = null;
		width = null;
		height = null;
		border = null;
		bordercolor = null;
		styleClass = null;
		caption = null;
		headalign = null;
		headheight = null;
		headstyle = null;
		headcolor = null;
		icon = null;
		nowrap = null;
		tailheight = null;
		tailstyle = null;
		tailcolor = null;
		bgcolor = null;
		menustyle = null;
		bodystyle = null;
		labelstyle = null;
		rowheight = null;
		submit = null;
		reset = null;
		columns = null;
		theme = null;
		bodyline = false;
		dataSource = null;
		blockTheme = null;
	}

	public boolean getBodyline() { return bodyline; }

	public void setBodyline(boolean bodyline) { this.bodyline = bodyline; }

	public Recordset getDataSource() { return dataSource; }

	public void setDataSource(Recordset dataSource) { this.dataSource = dataSource; }

	public String getName() { return name; }

	public void setName(String name) { this.name = name; }

	public String getRecordId() { return recordId; }

	public void setRecordId(String recordId) { this.recordId = recordId; }

	public String getAlign() { return align; }

	public void setAlign(String align) { this.align = align; }

	public String getWidth() { return width; }

	public void setWidth(String width) { this.width = width; }

	public String getHeight() { return height; }

	public void setHeight(String height) { this.height = height; }

	public String getBorder() { return border; }

	public void setBorder(String border) { this.border = border; }

	public String getBordercolor() { return bordercolor; }

	public void setBordercolor(String bordercolor) { this.bordercolor = bordercolor; }

	public String getStyleClass() { return styleClass; }

	public void setStyleClass(String styleClass) { this.styleClass = styleClass; }

	public String getCaption() { return caption; }

	public void setCaption(String caption) { this.caption = caption; }

	public String getHeadalign() { return headalign; }

	public void setHeadalign(String headalign) { this.headalign = headalign; }

	public String getHeadheight() { return headheight; }

	public void setHeadheight(String headheight) { this.headheight = headheight; }

	public String getHeadstyle() { return headstyle; }

	public void setHeadstyle(String headstyle) { this.headstyle = headstyle; }

	public String getHeadcolor() { return headcolor; }

	public void setHeadcolor(String headcolor) { this.headcolor = headcolor; }

	public String getIcon() { return icon; }

	public void setIcon(String icon) { this.icon = icon; }

	public String getNowrap() { return nowrap; }

	public void setNowrap(String nowrap) { this.nowrap = nowrap; }

	public String getTailheight() { return tailheight; }

	public void setTailheight(String tailheight) { this.tailheight = tailheight; }

	public String getTailstyle() { return tailstyle; }

	public void setTailstyle(String tailstyle) { this.tailstyle = tailstyle; }

	public String getTailcolor() { return tailcolor; }

	public void setTailcolor(String tailcolor) { this.tailcolor = tailcolor; }

	public String getBgcolor() { return bgcolor; }

	public void setBgcolor(String bgcolor) { this.bgcolor = bgcolor; }

	public String getMenustyle() { return menustyle; }

	public void setMenustyle(String menustyle) { this.menustyle = menustyle; }

	public String getBodystyle() { return bodystyle; }

	public void setBodystyle(String bodystyle) { this.bodystyle = bodystyle; }

	public String getLabelstyle() { return labelstyle; }

	public void setLabelstyle(String labelstyle) { this.labelstyle = labelstyle; }

	public String getRowheight() { return rowheight; }

	public void setRowheight(String rowheight) { this.rowheight = rowheight; }

	public String getSubmit() { return submit; }

	public void setSubmit(String submit) { this.submit = submit; }

	public String getReset() { return reset; }

	public void setReset(String reset) { this.reset = reset; }

	public String getColumns() { return columns; }

	public void setColumns(String columns) { this.columns = columns; }

	public String getTheme() { return theme; }

	public void setTheme(String theme) { this.theme = theme; }
}
