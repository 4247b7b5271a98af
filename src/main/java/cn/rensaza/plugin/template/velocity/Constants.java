package cn.rensaza.plugin.template.velocity;

/**
 * 错误码
 */

public class Constants {
	/** 初始化模板引擎错误 */
	public final static String TEMPLATE_INIT_ERROR = "TEMP01:初始化模板引擎错误";
	/** 加载参数时错误 */
	public final static String LOAD_PROPERTY_ERROR = "TEMP02:加载参数时错误";
	/** 没有找到模板文件 */
	public final static String TEMPLATE_NOT_FOUND = "TEMP03:没有找到模板文件";
	/** 加载模板文件时错误 */
	public final static String TEMPLATE_LOADER_ERROR = "TEMP04:加载模板文件时错误";
	
}
