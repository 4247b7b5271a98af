/*
 * Query theme: sets default submit and reset button labels when absent, then applies BasisBlock's
 * defaults and keeps all its rendering.
 */
package cn.rensaza.plugin.web.tag.theme;

import cn.rensaza.common.web.tag.frame.GblockTag;

public class QueryBlock extends BasisBlock {
	private static final long serialVersionUID = 2005050501010102310L;

	public String getThemeName(){
		return "query";
	}

	public void initTag(GblockTag tag){
		if(tag.getSubmit() == null)
			tag.setSubmit("查 询");
		if(tag.getReset() == null)
			tag.setReset("重 填");
		super.initTag(tag);
	}
	
}
