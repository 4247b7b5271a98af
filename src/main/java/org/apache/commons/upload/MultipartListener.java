package org.apache.commons.upload;

/**
 * <p>
 * 上传文件监听器</p>
 *
 */
public interface MultipartListener {

	/**
	 * 接收到文件事件处理函数
	 * @param fileItem 文件对象
	 */
	public void processFile(ItemFile fileItem);

	/**
	 * <p>
	 * 接收到字串事件处理函数</p>
	 * @param stringItem 字串对象
	 */
	public void processString(ItemString stringItem);
}
