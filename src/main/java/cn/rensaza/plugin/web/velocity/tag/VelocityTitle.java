/*
 * Emits a script call to _preparePageTitle carrying the menu path with the caption, an icon, a
 * style class, a background color and a foreground color. The five-argument begin stores the style
 * values in fields, delegates to the one-argument begin and then clears them, so a later call
 * without them passes empty strings.
 */
package cn.rensaza.plugin.web.velocity.tag;

import cn.rensaza.common.web.context.ControlData;

public class VelocityTitle extends FreezeTagTool
{
	private String icon = null;
	private String styleClass = null;
	private String forecolor = null;
	private String bgcolor = null;
	/**
	 * 标题栏的显示图标
	 */
	public String begin(String caption, String icon, String styleClass, String forecolor, String bgcolor)
	{
		this.icon = icon;
		this.styleClass = styleClass;
		this.forecolor = forecolor;
		this.bgcolor = bgcolor;
		String str = this.begin(caption);
		this.icon = null;
		this.styleClass = null;
		this.forecolor = null;
		this.bgcolor = null;
		return str;
	}

	/**
	 * 标题栏的显示文字
	 */
	public String begin(String caption)
	{
		// With a caption, "Sys/Users" and "Add" give "Sys > Users > Add"; with an empty caption
		// the path is kept as is, slashes included.
		ControlData ctrlData = ControlData.getControlData(context.getSession());
		String cmdPath = ctrlData.getCmdPath();
		if (cmdPath != null)
		{
			if (caption != null && caption.length() != 0)
			{
				// 在菜单路径后面添加功能点名称
				cmdPath = new StringBuffer().append(cmdPath.replaceAll("/", " > "))
						.append(" > ").append(caption).toString();
			}
		} else
		{
			// 没有单击过菜单
			cmdPath = caption == null ? "" : caption;
		}

		StringBuffer result = new StringBuffer();
		result.append("<script language='javascript'>");
		result.append("_preparePageTitle('");
		// Only the path is escaped; the other four values go into the script as given, with
		// bgcolor placed before forecolor.
		result.append(VelocityHtmlTool.escapeScript(cmdPath));
		result.append("','");
		if (icon != null)
		{
			result.append(icon);
		}

		result.append("','");
		if (styleClass != null)
		{
			result.append(styleClass);
		}

		result.append("','");
		if (bgcolor != null && bgcolor.length() != 0)
		{
			result.append(bgcolor);
		}

		result.append("','");
		if (forecolor != null && forecolor.length() != 0)
		{
			result.append(forecolor);
		}
		result.append("');");
		result.append("</script>");
		return result.toString(); 
	}
	
}
