/*
 * Renders a block as a field-by-field comparison of the tag's data source. The first record holds
 * the current values; when there are at least two records, the second holds the changed values,
 * shown in an extra column. initTag forces one column. The header, the menu row and each visible
 * or hidden field grow from two cells or elements to three when the record count exceeds one. With
 * only one record, prepareField falls back to the inherited rendering.
 */
package cn.rensaza.plugin.web.tag.theme;

import cn.rensaza.common.component.xml.XmlUtil;
import cn.rensaza.common.context.Recordset;
import cn.rensaza.common.web.tag.frame.GblockTag;
import cn.rensaza.common.web.tag.input.GhiddenTag;
import cn.rensaza.common.web.tag.util.BaseFieldTag;

import java.util.ArrayList;

import javax.servlet.jsp.JspException;

public class CompareBlock extends BasisBlock{

	private static final long serialVersionUID = 2005050501010102310L;

	public String getThemeName(){
		return "compare";
	}
	
	public void initTag(GblockTag tag){
		if(tag.getMenustyle() == null)
			tag.setMenustyle("menu");
		/**强制1列*/
		tag.setColumns("1");
		// Bodyline is switched on unless the page set the border to exactly "0". A border such as
		// "00" still counts as drawn, because the test is a string comparison.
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
			tag.setTailstyle("roundtailrow");
		if(tag.getStyleClass() == null)
			tag.setStyleClass("frame-body");
		if(tag.getIcon() == null)
			tag.setIcon("/script/title/frame-icon.gif");
		if(tag.getRowheight() == null || tag.getRowheight().length() == 0)
			tag.setRowheight("22");
	}
	
	public String prepareBodyStart(GblockTag tag){
		StringBuffer ret = new StringBuffer(512);
		ret.append(super.prepareBodyStart(tag));
		ret.append("<td>字段名称</td>\n");
		ret.append("<td>记录内容</td>\n");
		Recordset rs = tag.getDataSource();
		// The third header cell appears only with two or more records, matching the colspan chosen
		// in prepareMenu.
		if(rs.size() > 1){
			ret.append("<td>修改后内容</td>\n");
		}
		return ret.toString();
	}
	
	/**
	 * Menu entries are joined with two non-breaking spaces. The cell spans 3 columns with two
	 * records and 2 with one.
	 */
	protected void prepareMenu(StringBuffer buffer, GblockTag tag, ArrayList menuList){
		Recordset rs = tag.getDataSource();
		if(rs.size() > 1){
			buffer.append("<td align='center' colspan='3'>\n");	
		}
		else{
			buffer.append("<td align='middle' colspan='2'>\n");
		}
		if(menuList != null){
			for(int ii = 0; ii < menuList.size(); ii++){
				if(ii > 0)
					buffer.append("&nbsp;&nbsp;");
				buffer.append(menuList.get(ii));
			}
		}
		buffer.append("\n</td></tr>");
	}
	
	/**
	 * Null or empty values become "", and only non-empty values go through XmlUtil.filter. With
	 * one record a single element is produced; otherwise the current and changed elements are
	 * concatenated with nothing between them. Index 0 is read in both paths, so at least one
	 * record is expected.
	 */
	public String prepareHidden(GblockTag tag,GhiddenTag fieldDefine,int lastflag)
	throws JspException{
		Recordset rs = tag.getDataSource();
		String name = fieldDefine.getProperty();
		String value = null;
		if(rs.size() == 1){
			value = rs.get(0).getValue(name);
			if(value == null || value.length() == 0){
				value = "";
			}
			else{
				value = XmlUtil.filter(value);
			}
			return fieldDefine.prepareElement(lastflag,value);
		}
		
		value = rs.get(0).getValue(name);
		if(value == null || value.length() == 0){
			value = "";
		}
		else{
			value = XmlUtil.filter(value);
		}
		String nowelem = fieldDefine.prepareElement(lastflag,value);
		
		value = rs.get(1).getValue(name);
		if(value == null || value.length() == 0){
			value = "";
		}
		else{
			value = XmlUtil.filter(value);
		}
		String updateelem = fieldDefine.prepareElement(lastflag,value);
		
		StringBuffer sb = new StringBuffer();
		sb.append(nowelem);
		sb.append(updateelem);
		return sb.toString();
	}
	
	public String prepareField(GblockTag tag,BaseFieldTag fieldDefine,
								int colidx,int lastflag) 
	throws JspException{
		Recordset rs = tag.getDataSource();
		if(rs.size() == 1){
			return super.prepareField(tag,fieldDefine,colidx,lastflag);
		}
		String name = fieldDefine.getProperty();
		String nowvalue = rs.get(0).getValue(name);
		if(nowvalue == null || nowvalue.length() == 0){
			nowvalue = "";
		}
		else{
			nowvalue = XmlUtil.filter(nowvalue);
		}
		String newvalue = rs.get(1).getValue(name);
		if(newvalue == null || newvalue.length() == 0){
			newvalue = "";
		}
		else{
			newvalue = XmlUtil.filter(newvalue);
		}
		// The values are compared after filtering. The red style is merged before either element
		// is built, so a change such as "A" to "B" colours both the current and the changed value.
		if(nowvalue.compareTo(newvalue) != 0) {
			fieldDefine.mergeStyle("color:#FF0000");
		}
		String nowelem = fieldDefine.prepareElement(colidx,nowvalue);
		String upelem = fieldDefine.prepareElement(colidx,newvalue);
		String caption = fieldDefine.createElementLabel();
		StringBuffer ret = new StringBuffer(1024);
		// A lastflag of 0 puts the label and both values in sequence without cell tags. Any other
		// value wraps them in three cells and leaves the last one open for the following output to
		// close.
		if(lastflag == 0){
			//通栏文本
			ret.append(caption);
			ret.append(nowelem);
			ret.append(upelem);
			return ret.toString();
		}		
		ret.append("<td");
		String valign = fieldDefine.getValign();
		if(valign != null && valign.length() != 0){
			ret.append(" valign='");
			ret.append(valign);
			ret.append("'");
		}
		ret.append(">");
		ret.append(caption);
		ret.append("</td>\n");
		ret.append("<td>");
		ret.append(nowelem);
		ret.append("</td>\n");
		ret.append("<td>");
		ret.append(upelem);
		return ret.toString();
	}

}
