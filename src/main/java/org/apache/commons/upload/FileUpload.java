package org.apache.commons.upload;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

/**
 * <p>
 * 文件上传处理类：继承FileUploadBase, 扩充文件存放相关处理
 *
 */
public class FileUpload extends FileUploadBase {
	// ----------------------------------------------------------- Data members
	/**
	 * 上传文件临时存放目录
	 */
	private File repository = null;
	/**
	 * 上传文件事件处理器
	 */
	private MultipartListener listener = null;
  
	
	// ------------------------------------------------------------- Properties
	
	/**
	 * <p> 返回上传文件临时存放目录 </p>
	 *
	 */
	public String getRepositoryPath() {
		return repository.getPath();
	}

	/**
	 * <p> 设置上传文件临时存放目录 </p>
	 *
	 */
	public void setRepositoryPath(String repositoryPath) {
		this.repository = new File(repositoryPath);
	}

	/**
	 * <p> 返回上传文件事件处理器 </p>
	 * @return 上传文件事件处理器
	 */
	public MultipartListener getListener() {
		return this.listener;
	}

	/**
	 * <p> 设置上传文件事件处理器 </p>
	 * @param listener
	 *            上传文件事件处理器
	 */
	public void setListener(MultipartListener listener) {
		this.listener = listener;
	}
  // ------------------------------------------------------ Protected methods
	/**
	 * <p> 实现文件域处理函数 </p>
	 * @param fieldName 域名称
	 * @param fileName 文件名称
	 * @param contentType MIME类型
	 * @param multi MultipartStream对象
	 */
	protected void processFileItem(String fieldName, String fileName,
			String contentType, MultipartStream multi) throws IOException {
		// 生成上传元素
		ItemFile item = new ItemFile(fieldName, contentType, fileName, repository);
		OutputStream os = item.getOutputStream();
		try {
			multi.readBodyData(os);
		}
		finally {
			os.close();
		}
		// 传递给事件处理器
		this.listener.processFile(item);
	}
	
	/**
	 * <p> 实现Field值处理 </p> 
	 * @param fieldName 域名称
	 */
	protected void processStringItem(String fieldName, MultipartStream multi)
			throws IOException {
		// 生成字串元素
		ItemString item = new ItemString(fieldName, this.getHeaderEncoding());
		OutputStream os = item.getOutputStream();
		try {
			multi.readBodyData(os);
		}
		finally {
			os.close();
		}
		// 传递给事件处理器
		this.listener.processString(item);
	}
}
