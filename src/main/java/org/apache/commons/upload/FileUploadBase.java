/*
 * Parses a multipart request body part by part. It first checks the content type, the length limit
 * and the boundary. It then walks the parts with MultipartStream and hands each part to a subclass
 * hook: a file hook when the Content-Disposition carries a filename, and a string hook otherwise.
 * Subclasses read each part's body from the stream they receive.
 */
package org.apache.commons.upload;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;

/**
 * multipart/form-data请求的解析: 每个文件域交给processFileItem，其它域交给processStringItem，由子类读取内容.
 */
public abstract class FileUploadBase {

	private String headerEncoding = null;

	/** 请求的最大长度，小于0时不限制 */
	private long sizeMax = -1;

	public String getHeaderEncoding() {
		return headerEncoding;
	}

	public void setHeaderEncoding(String headerEncoding) {
		this.headerEncoding = headerEncoding;
	}

	public void setSizeMax(long sizeMax) {
		this.sizeMax = sizeMax;
	}

	public void parseRequest(HttpServletRequest request) throws FileUploadException, IOException {
		String contentType = request.getContentType();
		if (contentType == null || !contentType.toLowerCase().startsWith("multipart/")) {
			throw new FileUploadException("请求不是multipart类型: " + contentType);
		}
		// Uses the declared Content-Length. An unknown length reported as -1 passes any limit.
		if (sizeMax >= 0 && request.getContentLength() > sizeMax) {
			throw new FileUploadException("请求的长度" + request.getContentLength() + "超过了" + sizeMax);
		}
		String boundary = getParameter(contentType, "boundary");
		if (boundary == null) {
			throw new FileUploadException("请求没有boundary");
		}
		// The boundary is encoded as ISO-8859-1 so that each character maps to one byte.
		MultipartStream multi = new MultipartStream(request.getInputStream(), boundary.getBytes("ISO-8859-1"));
		multi.setHeaderEncoding(headerEncoding);
		for (boolean next = multi.skipPreamble(); next; next = multi.readBoundary()) {
			String headers = multi.readHeaders();
			// getHeader returns an empty string when the header is absent. getParameter then finds
			// no parameters, so fieldName becomes null.
			String disposition = getHeader(headers, "content-disposition");
			String fieldName = getParameter(disposition, "name");
			String fileName = getParameter(disposition, "filename");
			// An empty filename still counts as a file part; only a missing filename parameter
			// sends the part to processStringItem.
			if (fileName != null) {
				processFileItem(fieldName, fileName, getHeader(headers, "content-type"), multi);
			} else {
				processStringItem(fieldName, multi);
			}
		}
	}

	/**
	 * 部分头中名称为name(不区分大小写)的值，没有时为""
	 */
	private static String getHeader(String headers, String name) {
		String[] lines = headers.split("\r\n");
		for (int ii = 0; ii < lines.length; ii++) {
			int ptr = lines[ii].indexOf(':');
			if (ptr > 0 && lines[ii].substring(0, ptr).trim().equalsIgnoreCase(name)) {
				return lines[ii].substring(ptr + 1).trim();
			}
		}
		return "";
	}

	/**
	 * 头的值中参数name的值(去掉引号)，如form-data; name="a"中的name，没有时为null
	 */
	private static String getParameter(String header, String name) {
		String[] params = header.split(";");
		// The loop starts at 1 to skip the header's main value, for example form-data in
		// form-data; name="a".
		for (int ii = 1; ii < params.length; ii++) {
			String param = params[ii].trim();
			int ptr = param.indexOf('=');
			if (ptr > 0 && param.substring(0, ptr).trim().equalsIgnoreCase(name)) {
				String value = param.substring(ptr + 1).trim();
				// Quotes are stripped only when the value both starts and ends with one, so "a"
				// gives a and a lone quote is kept.
				return value.startsWith("\"") && value.endsWith("\"") && value.length() > 1 ? value.substring(1, value.length() - 1) : value;
			}
		}
		return null;
	}

	protected abstract void processFileItem(String fieldName, String fileName, String contentType, MultipartStream multi) throws IOException;

	protected abstract void processStringItem(String fieldName, MultipartStream multi) throws IOException;
}
