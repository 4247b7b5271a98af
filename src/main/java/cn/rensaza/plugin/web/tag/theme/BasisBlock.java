/*
 * Supplies the classical look for a block tag. initTag fills blank GblockTag attributes with
 * defaults, and the prepare methods turn those attributes into HTML and inline script calls.
 * prepareHead calls frame_beginBlockHead and, when there is a caption, frame_prepareBlockTitle.
 * prepareBodyStart opens a table row and cell, which prepareTail closes. prepareBodyStop writes
 * the menu line and the menu, then a closing table tag.
 */
package cn.rensaza.plugin.web.tag.theme;

import cn.rensaza.common.web.tag.frame.GblockTag;
import cn.rensaza.common.web.tag.theme.BlockTheme;

import java.util.ArrayList;

public class BasisBlock extends BlockTheme {
	private static final long serialVersionUID = 2005050501010102310L;

	public BasisBlock() {
		super();
	}

	public String getThemeName(){
		return "classical";
	}
	
	/**
	 * Only null attributes are replaced, so a value the page set is kept even when it is an empty
	 * string. Row height is the exception and is also replaced when empty. Bodyline is left as the
	 * page set it.
	 */
	public void initTag(GblockTag tag){
		if(tag.getMenustyle() == null)
			tag.setMenustyle("menu");
		if(tag.getBorder() == null)
			tag.setBorder("1");
		if(tag.getHeadalign() == null)
			tag.setHeadalign("left");
		if(tag.getHeadstyle() == null)
			tag.setHeadstyle("title-row");
		if(tag.getBodystyle() == null)
			tag.setBodystyle("framerow");
		if(tag.getLabelstyle() == null)
			tag.setLabelstyle("framerow");
		if(tag.getTailstyle() == null)
			tag.setTailstyle("tailrow");
		if(tag.getStyleClass() == null)
			tag.setStyleClass("frame-body");
		if(tag.getIcon() == null)
			tag.setIcon("/script/title/frame-icon.gif");
		if(tag.getRowheight() == null || tag.getRowheight().length() == 0)
			tag.setRowheight("32");
	}
	
	
	/**
	 * 打印Block头
	 * 
	 * @param tag
	 * @return
	 */
	public String prepareHead(GblockTag tag){
		StringBuffer _temp = new StringBuffer(512);
		_temp.append("<script language='javascript'>\n");
		_temp.append("frame_beginBlockHead('");
		_temp.append(tag.getName());
		_temp.append("', ");
		// The record id is written without quotes, so it becomes a bare script expression rather
		// than a string argument.
		_temp.append(tag.getRecordId());
		_temp.append(", '");
		if(tag.getAlign() != null && tag.getAlign().length() != 0)
			_temp.append(tag.getAlign());
		_temp.append("', '");
		_temp.append(tag.getWidth());
		_temp.append("', '");
		String height = tag.getHeight();
		if(height != null){
			_temp.append(height);
		}
		
		_temp.append("', '");
		// Both branches emit the same number of arguments. With border "1", no border colour and
		// bodyline off, the call ends ..., '1', '', 'frame-body'). With bodyline on, border and
		// colour both go out empty, as ..., '', '', 'frame-body').
		if(tag.getBodyline() || (tag.getBorder() == null)){
			_temp.append("', '','");
		}
		else{
			_temp.append(tag.getBorder());
			_temp.append("', '");
			if(tag.getBordercolor() != null)
				_temp.append(tag.getBordercolor());
			_temp.append("','");
		}
		_temp.append(tag.getStyleClass());
		_temp.append("');\n");
		// The title call is emitted only for a non-empty caption; a missing head colour or icon
		// becomes an empty argument.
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
	
	public String prepareBodyStart(GblockTag tag){
		StringBuffer _temp = new StringBuffer(128);
		_temp.append("<tr>\n");
		_temp.append("<td>\n");
		_temp.append("<script language='javascript'>\n");
		_temp.append("frame_beginBlockBody('");
		_temp.append(tag.getName());
		_temp.append("', ");
		_temp.append(tag.getRecordId());
		_temp.append(", '");
		if(tag.getBodyline()){
			if(tag.getBordercolor() != null)
				_temp.append(tag.getBordercolor());
		}
		else{
			_temp.append("none");
		}
		_temp.append("','");
		if(tag.getNowrap() != null)
			_temp.append(tag.getNowrap());
		_temp.append("','");
		_temp.append(tag.getStyleClass());
		_temp.append("');\n</script>\n");
		return _temp.toString();
	}
	
	public String prepareBodyStop(GblockTag tag){
		ArrayList menuList = getMenuList(tag);
		
		String tailheight = tag.getTailheight();
		// A tail height of 40 is used only when the tag gives none and there is a menu; otherwise
		// the tag's height, possibly null, is passed on.
		if(tailheight == null && menuList != null){
			tailheight = "40";
		}
		StringBuffer _temp = new StringBuffer(512);
		prepareMenuLine(_temp,tag,tailheight,"middle");
		prepareMenu(_temp,tag,menuList);
		_temp.append("</table>\n");
		return _temp.toString();
	}
	
	public String prepareTail(GblockTag tag){
		StringBuffer _temp = new StringBuffer();
		_temp.append("</td></tr>\n");
		_temp.append("</table>\n");
		return _temp.toString();
	}
}
