package org.apache.commons.upload;

/**
 * <p>
 * 文件上载异常类：继承至Exception， Basic Exception class for file upload.
 */
public class FileUploadException extends Exception {
  /**
	 * 定义序列号ID
	 */
	private static final long serialVersionUID = 200001010101000006L;

  /**
   * Constructs a new <code>FileUploadException</code> without message.
   * 无参数构造函数
   */
  public FileUploadException() {
  }

  /**
   * Constructs a new <code>FileUploadException</code> with specified detail
   * message.<p>
   * FileUploadException(String msg):  用指定详细信息构造一个新 FileUploadException异常
   * @param msg the detail message.
   */
  public FileUploadException(String msg) {
      super(msg);
  }
}
