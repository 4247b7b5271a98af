/*
 * Gives a block the print look. initTag fills blank attributes with print defaults and forces
 * bodyline on unless the border is exactly "0". The head and body start call the frame_beginPrint
 * scripts instead of the classical ones. The head carries only name, record id, align and width,
 * so border details travel in the body-start call. Body stop is inherited from BasisBlock.
 */
package cn.rensaza.plugin.web.tag.theme;

import cn.rensaza.common.web.tag.frame.GblockTag;

public class PrintBlock extends BasisBlock {
	private static final long serialVersionUID = 2005050501010102310L;

	public PrintBlock() {
		super();
	}
	
	public String getThemeName(){
		return "print";
	}
	
	/**
	 * No icon default is set, so the title shows an icon only if the page supplies one.
	 */
	public void initTag(GblockTag tag){
		if(tag.getMenustyle() == null)
			tag.setMenustyle("menu");
		if(tag.getBorder() == null){
			tag.setBorder("1");
			tag.setBodyline(true);
		}
		else if(tag.getBorder().compareTo("0") != 0){
			tag.setBodyline(true);
		}
		if(tag.getHeadalign() == null)
			tag.setHeadalign("left");
		if(tag.getHeadstyle() == null)
			tag.setHeadstyle("title-row");
		if(tag.getBodystyle() == null)
			tag.setBodystyle("inputcell");
		if(tag.getLabelstyle() == null)
			tag.setLabelstyle("labelcell");
		if(tag.getTailstyle() == null)
			tag.setTailstyle("tailrow");
		if(tag.getStyleClass() == null)
			tag.setStyleClass("print");
		if(tag.getRowheight() == null || tag.getRowheight().length() == 0)
			tag.setRowheight("22");
	}

	public String prepareHead(GblockTag tag) {
		StringBuffer _temp = new StringBuffer(512);
		_temp.append("<script language='javascript'>\n");
		_temp.append("frame_beginPrintBlockHead('");
		_temp.append(tag.getName());
		_temp.append("', ");
		_temp.append(tag.getRecordId());
		_temp.append(", '");
		if(tag.getAlign() != null && tag.getAlign().length() != 0)
			_temp.append(tag.getAlign());
		_temp.append("', '");
		_temp.append(tag.getWidth());
		_temp.append("');\n");
		if(tag.getCaption() != null && tag.getCaption().length() != 0){
			_temp.append("frame_prepareBlockTitle( '");
			_temp.append(tag.getHeadalign());
			_temp.append("','");
			if(tag.getHeadheight() != null)
				_temp.append(tag.getHeadheight());
			_temp.append("','");
			_temp.append(tag.getHeadstyle());
			_temp.append("','");
			if(tag.getHeadcolor() != null && tag.getHeadcolor().length() != 0)
				_temp.append(tag.getHeadcolor());
			_temp.append("','");
			if(tag.getIcon() != null && tag.getIcon().length() != 0)
				_temp.append(tag.getIcon());
			_temp.append("','");
			_temp.append(tag.getCaption());
			_temp.append("');\n");
		}
		_temp.append("</script>\n");
		return _temp.toString();
	}

	public String prepareBodyStart(GblockTag tag) {
		StringBuffer _temp = new StringBuffer(128);
		_temp.append("<tr>\n");
		_temp.append("<td>\n");
		_temp.append("<script language='javascript'>\n");
		_temp.append("frame_beginPrintBlockBody('");
		_temp.append(tag.getName());
		_temp.append("', ");
		_temp.append(tag.getRecordId());
		_temp.append(", '");
		// With bodyline on, the border and border colour are sent. With it off, the output is ...,
		// '', 'none': the border argument is empty and the colour is 'none', so the argument count
		// stays the same.
		if(tag.getBodyline()){
			_temp.append(tag.getBorder());
			_temp.append("', '");
			if(tag.getBordercolor() != null)
				_temp.append(tag.getBordercolor());
		}
		else{
			_temp.append("', 'none");
		}
		_temp.append("','");
		if(tag.getNowrap() != null)
			_temp.append(tag.getNowrap());
		_temp.append("','");
		// A null or empty style class becomes an empty argument rather than the text "null".
		String styleClass = tag.getStyleClass();
		if(styleClass != null && styleClass.length() != 0)
			_temp.append(styleClass);
		_temp.append("');\n</script>\n");
		return _temp.toString();
	}

	public String prepareTail(GblockTag tag) {
		StringBuffer _temp = new StringBuffer(128);
		_temp.append("</td></tr>\n");
		_temp.append("</table>\n");
		return _temp.toString();
	}

}
