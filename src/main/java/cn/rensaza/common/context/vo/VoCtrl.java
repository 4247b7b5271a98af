/*
 * Holds a transaction's control data, here the list of uploaded files, each registered as a
 * DataBus record appended in call order.
 */
package cn.rensaza.common.context.vo;

import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.Recordset;

import java.io.Serializable;

/**
 * 交易的控制数据: 上传的文件列表(记录集upload-file，每条记录有file-name、full-name、field-name).
 */
public class VoCtrl implements Serializable {

	private static final long serialVersionUID = 1L;

	private Recordset uploadFiles = new Recordset();

	/**
	 * 登记上传的文件
	 *
	 * @param baseName 客户端的文件名(不含路径)
	 * @param fullName 服务器上保存的文件全名
	 * @param fieldName 表单中的字段名
	 */
	public void addUploadFile(String baseName, String fullName, String fieldName) {
		DataBus file = new DataBus();
		file.setValue("file-name", baseName);
		file.setValue("full-name", fullName);
		file.setValue("field-name", fieldName);
		uploadFiles.add(file);
	}

	/**
	 * 上传的文件
	 */
	public Recordset getUploadFiles() {
		// The live list is returned, so callers see later registrations and can change it.
		return uploadFiles;
	}
}
