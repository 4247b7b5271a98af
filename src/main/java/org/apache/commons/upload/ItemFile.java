package org.apache.commons.upload;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;

/**
 * <p>
 *  上传文件类：重写只依赖Serializable接口
 * <p>
 * <p>
 *  上传文件类：定义上传文件元素定义、同时提供文件输出
 * <p>
 */
public class ItemFile implements Serializable {
	/**
	 * 定义序列号ID
	 */
	private static final long serialVersionUID = 2007010101010106131L;
  // ----------------------------------------------------------- Data members
  /** One way of keeping track of uploaded files. */
  private static int counter = 0;
  /** Uploading fieldName. */
  private String fieldName;
  /** Uploading contentType. */
  private String contentType;
  /** Uploading file name from the user system. */
  private String fileName;
  /**
	 * The directory in which temporary files will be located. <code>null</code> if not set
	 */
	private File repository;
  /**
	 * Uploading file which stores in server system.
	 */
	private File tempFile;
  private FileOutputStream fos;

  // ----------------------------------------------------------- Constructors
	/**
	 * 构造函数 <p>
	 *
	 * @param fieldName 值名称
	 * @param contentType MIME类型
	 * @param fileName  文件名称
	 * @param repository 临时文件存放目录
	 */
  protected ItemFile(String fieldName, String contentType, String fileName,
      File repository) {
    this.fieldName = fieldName;
    this.contentType = contentType;
    this.fileName = fileName;
    this.repository = repository;

  }

  /**
	 * <p>是否普通文本Field </p>
	 */
    public boolean isFormField() {
        return false;
    }
    /**
	 * <p>返回MIME类型 </p>
	 */
  public String getContentType() {
    return contentType;
  }

  /**
	 * <p>返回Field名称 </p>
	 */
  public String getFieldName() {
    return fieldName;
  }
  /**
	 * <p>设置Field名称 </p>
	 */
  public void setFieldName(String fieldName) {
    this.fieldName = fieldName;
  }

  /**
	 * <p>返回输出流 </p>
	 */
  protected OutputStream getOutputStream() throws IOException {
    if (fos == null) {
      tempFile = getTempFile();
      fos = new FileOutputStream(tempFile);
    }
    return fos;
  }

  /**
	 * <p>返回上传文件在服务器中存储路径 </p>
	 */
  public String getUploadFileName() {
    return tempFile.getAbsolutePath();
  }

  /**
   * <p>返回上传文件在客户端名称 </p>
   */
  public String getFileName() {
    return fileName;
  }
  /**
	 * <p> 生成临时文件对象 </p>
	 */
  private File getTempFile() {
    File tfile = null;
    File tempDir = repository;
    if (tempDir == null)
      tempDir = new File(System.getProperty("java.io.tmpdir"));
    String tempFileName = this.fileName;
    String extension = "";
    String filename = "";
    int position = tempFileName.lastIndexOf(".");
    if (position > 0) {
      extension = tempFileName.substring(position);
    }
    else // 默认扩展名称为bin
      extension = ".bin";
    // 扩展名中含路径分隔符时不能使用，以免文件写到临时目录之外
    if (extension.indexOf('/') > -1 || extension.indexOf('\\') > -1)
      extension = ".bin";
    // 生成最后名称
    filename = getUniqueId() + extension;
    // 生成
    tfile = new File(tempDir, filename);
    tfile.deleteOnExit(); // 退出后自动删除对象文件
    return tfile;
  }

  private static String getUniqueId() {
    synchronized (ItemFile.class) {
      int current = counter++;
      String id = Integer.toString(current);
      // If you manage to get more than 100 million of ids, you'll
      // start getting ids longer than 8 characters.
      if (current < 100000000) {
        id = ("00000000" + id).substring(id.length());
      }
      return id;
    }
  }

}
