/*
 * Draws a block with the rounded look, built on BlockTheme directly rather than on BasisBlock.
 * initTag fills defaults, including a white background and rounded head and tail styles.
 * prepareHead starts the block through frame_beginRoundBlockHead with border colour, background
 * and head style, and prepareBodyStart calls frame_beginRoundBlockBody. prepareBodyStop closes the
 * table and adds the menu and a thin tail row. prepareTail hands border colour, background and
 * tail style to frame_endRoundBlockHead.
 */
package cn.rensaza.plugin.web.tag.theme;

import cn.rensaza.common.web.tag.frame.GblockTag;
import cn.rensaza.common.web.tag.theme.BlockTheme;

import java.util.ArrayList;

public class UpdateBlock extends BlockTheme {
	private static final long serialVersionUID = 2005050501010102310L;

	public String getThemeName() {
		return "update";
	}

	public void initTag(GblockTag tag) {
		if(tag.getMenustyle() == null)
			tag.setMenustyle("menu");
		// Bodyline is switched on when the border defaults to "1" or is set to anything other than
		// the exact string "0".
		if(tag.getBorder() == null){
			tag.setBorder("1");
			tag.setBodyline(true);
		}
		else if(tag.getBorder().compareTo("0") != 0){
			tag.setBodyline(true);
		}
		if(tag.getHeadstyle() == null)
			tag.setHeadstyle("roundheadrow");
		if(tag.getHeadalign() == null)
			tag.setHeadalign("center");
		if(tag.getBodystyle() == null)
			tag.setBodystyle("inputcell");
		if(tag.getLabelstyle() == null)
			tag.setLabelstyle("labelcell");
		if(tag.getTailstyle() == null)
			tag.setTailstyle("roundtailrow");
		if(tag.getStyleClass() == null)
			tag.setStyleClass("round-body");
		if(tag.getBgcolor() == null)
			tag.setBgcolor("#FFFFFF");
		if(tag.getRowheight() == null || tag.getRowheight().length() == 0)
			tag.setRowheight("32");
	}
	
	public String prepareHead(GblockTag tag) {
		StringBuffer _temp = new StringBuffer(512);
		_temp.append("<script language='javascript'>\n");
		_temp.append("frame_beginRoundBlockHead('");
		_temp.append(tag.getName());
		_temp.append("', ");
		_temp.append(tag.getRecordId());
		_temp.append(", '");
		if(tag.getAlign() != null && tag.getAlign().length() != 0)
			_temp.append(tag.getAlign());
		_temp.append("', '");
		_temp.append(tag.getWidth());
		_temp.append("', '");
		// A missing border colour or background becomes an empty argument, so the script receives
		// the same number of arguments either way.
		if(tag.getBordercolor() != null)
			_temp.append(tag.getBordercolor());
		_temp.append("', '");
		if(tag.getBgcolor() != null)
			_temp.append(tag.getBgcolor());
		_temp.append("', '");
		_temp.append(tag.getHeadstyle());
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
		_temp.append("frame_beginRoundBlockBody('");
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
		// A tail height set by the page is kept as is; otherwise it is 10px without a menu and
		// 37px with one.
		if(tailheight == null){
			if(menuList == null){
				tailheight = "10px";
			}
			else{
				tailheight = "37px";
			}
		}
		StringBuffer _temp = new StringBuffer(512);
		// The table is closed before the menu line, whereas BasisBlock closes it after the menu.
		_temp.append("</table>\n");
		prepareMenuLine(_temp,tag,tailheight,"bottom");
		prepareMenu(_temp,tag,menuList);
		_temp.append("<tr height='3px'");
		// The 3px tail row takes the tail style class when it is non-empty and falls back to the
		// tail colour only otherwise. Since initTag defaults the style, the colour is used only
		// when the page sets an empty tail style.
		if(tag.getTailstyle() != null && tag.getTailstyle().length() != 0){
			_temp.append(" class=\"");
			_temp.append(tag.getTailstyle());
			_temp.append("\"");
		}
		else if(tag.getTailcolor() != null && tag.getTailcolor().length() != 0){
			_temp.append(" bgcolor=\"");
			_temp.append(tag.getTailcolor());
			_temp.append("\"");
		}
		_temp.append("><td></td></tr>\n");
		return _temp.toString();
	}

	/**
	 * Null values are written as empty arguments, and no HTML tag is closed here.
	 */
	public String prepareTail(GblockTag tag) {
		StringBuffer _temp = new StringBuffer(512);
		_temp.append("<script language='javascript'>\n");
		_temp.append("frame_endRoundBlockHead('");
		if(tag.getBordercolor() != null)
			_temp.append(tag.getBordercolor());
		_temp.append("', '");
		if(tag.getBgcolor()!= null)
			_temp.append(tag.getBgcolor());
		_temp.append("', '");
		if(tag.getTailstyle() != null)
			_temp.append(tag.getTailstyle());
		_temp.append("');\n</script>\n");
		return _temp.toString();
	}

}
