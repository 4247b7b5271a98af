/*
 * Wraps the commons-fileupload multipart reader over a request body, using a 4096-byte buffer.
 */
package org.apache.commons.upload;

import java.io.InputStream;

/**
 * multipart/form-data请求体中的各部分，由commons-fileupload读取.
 */
public class MultipartStream extends org.apache.commons.fileupload.MultipartStream {

	public MultipartStream(InputStream input, byte[] boundary) {
		super(input, boundary, 4096, null);
	}
}
