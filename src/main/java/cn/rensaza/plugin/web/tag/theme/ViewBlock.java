/*
 * View theme: keeps BasisBlock's rendering but fills its own defaults: input and label cell
 * styles, row height 22, and bodyline forced on whenever the border is absent or anything other
 * than the exact string "0". A page that sets border "0" keeps its own bodyline setting.
 */
package cn.rensaza.plugin.web.tag.theme;

import cn.rensaza.common.web.tag.frame.GblockTag;

public class ViewBlock extends BasisBlock{
	private static final long serialVersionUID = 2005050501010102310L;

	public String getThemeName(){
		return "view";
	}
	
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
			tag.setStyleClass("frame-body");
		if(tag.getIcon() == null)
			tag.setIcon("/script/title/frame-icon.gif");
		if(tag.getRowheight() == null || tag.getRowheight().length() == 0)
			tag.setRowheight("22");
	}
	
}
