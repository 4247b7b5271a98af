/*
 * Holds the error message strings used when throwing search exceptions; each joins a numeric code
 * and a Chinese description with a colon, and HTMLSearcher uses the query-error one.
 */
package cn.rensaza.plugin.search;

public class Constants {
	/**
	 * 请求的内容不存在
	 */
	public static final String LUCENE_NOT_FOUND = "104201:检索内容时不存在";
	/**
	 * 检索时错误
	 */
	public static final String LUCENE_GET_ERROR = "104202:检索内容时错误";
	/**
	 * 删除时错误
	 */
	public static final String LUCENE_DELETE_ERROR = "104203:删除内容时错误";
	/**
	 * 打开文件时错误
	 */
	public static final String LUCENE_OPEN_ERROR = "104204:打开检索文件时错误";
	/**
	 * 保存文件时错误
	 */
	public static final String LUCENE_INSERT_ERROR = "104205:增加检索文件时错误";
	/**
	 * 检索文件时错误
	 */
	public static final String LUCENE_QUERY_ERROR = "104206:检索文件时错误";
}
