package org.apache.commons.upload;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;

/**
 * <p>
 * 字符串类:重写只依赖Serializable接口
 * <p>
 * <p>
 * 字符串类：用于HTTP中普通文本值Field <p> 定义FormField相关定义、同时提供Field输出流。 <p>
 */
public class ItemString implements Serializable {
	/**
	 * 定义序列号ID
	 */
	private static final long serialVersionUID = 2007010101010106131L;
	// ----------------------------------------------------------- Data members
	/**
	 * fieldName  Form表单域名称
	 */ 
	private String fieldName;
	/** 值编码 */
	private String encoding;
	/** ArrayOutput stream for this item */
	private ByteArrayOutputStream bos;
	// ----------------------------------------------------------- Constructors
	/**
	 * 构造函数
	 *
	 * @param fieldName 值名称
	 * @param encoding 浏览器中值编码
	 */
	protected ItemString(String fieldName, String encoding) {
		this.bos = new ByteArrayOutputStream();
		this.fieldName = fieldName;

		this.encoding = encoding;
	}

	// ------------------------------------------------------- Public methods
	 /** 返回值编码 */
	public String getEncoding() {
		return encoding;
	}
	public String getFieldName() {
		return fieldName;
	}
	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}
	protected OutputStream getOutputStream() throws IOException {
		return bos;
	}

	/**
	 * <p>
	 * 返回Field值，按指定编码解码，编码不可用时使用平台默认编码
	 * <p>
	 */
	public String getValue() {
		byte[] b = bos.toByteArray();
		try {
			return new String(b, encoding);
		}
		catch (Exception e) {
			return new String(b);
		}
	}
}
