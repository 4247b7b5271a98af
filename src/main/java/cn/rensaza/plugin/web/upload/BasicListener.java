/*
 * Collects the parts of one multipart request as the upload parser reports them, one callback per
 * part. File parts are registered in the context's control data under their client-side base name
 * and recorded by their temporary server path. Text parts are recorded by their decoded value.
 * Every value is stored in a String array keyed by field name, so the caller reads the finished
 * map from getElements after parsing.
 */
package cn.rensaza.plugin.web.upload;

import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.common.context.vo.VoCtrl;

import java.io.File;
import java.util.HashMap;

import org.apache.commons.upload.ItemFile;
import org.apache.commons.upload.ItemString;
import org.apache.commons.upload.MultipartListener;
import org.apache.log4j.Logger;

/**
 * multipart请求 监听器
 */

public class BasicListener implements MultipartListener{
	protected static Logger log = TxnLogger.getLogger(BasicListener.class.getName());
	private TxnContext context = null;
	private HashMap elements = new HashMap();

	public BasicListener(TxnContext context) {
		this.context = context;
	}
	public HashMap getElements() {
		return elements;
	}
	
	public void setElements(HashMap elements) {
		this.elements = elements;
	}
	
	/**
	 * 接收到文件事件处理函数
	 * @param fileItem 上传文件对象
	 */
	public void processFile(ItemFile fileItem) {
		String fieldName = fileItem.getFieldName();
		String baseName = getBaseFileName(fileItem);
		String fullName = fileItem.getUploadFileName();
		
		// 将上传文件信息登记到控制信息中
		VoCtrl ctrl = context.getConttrolData();
		// Registers the file's base name together with its temporary path on the server.
		ctrl.addUploadFile(baseName, fullName,fieldName);
		System.out.println("===> 成功接收到上传文件[" + baseName
                + "]保存到临时文件：" + fullName);
		// The form value stored for a file field is the server-side temp path, not the client's
		// file name.
		addItem(fieldName, fullName);
	}

	/**
	 * 接收到字串事件处理函数
	 * 
	 * @param stringItem 字串对象
	 */
	public void processString(ItemString stringItem) {
		String fieldName = stringItem.getFieldName();
		String fieldValue = stringItem.getValue();
		addItem(fieldName, fieldValue);
	}

	/**
	 * A repeated field name grows its array by one element, so "x" then "y" for field "a" gives
	 * ["x","y"].
	 */
	private void addItem(String fieldName, String fieldValue) {
		String[] values = null;
		Object obj = elements.get(fieldName);
		if (obj != null) { // 传入值为多值类型
			String[] oldValues = (String[]) obj;
			values = new String[oldValues.length + 1];
			System.arraycopy(oldValues, 0, values, 0, oldValues.length);
			values[oldValues.length] = fieldValue;
		} else {
			values = new String[] { fieldValue };
		}
		elements.put(fieldName, values);
	}

	/**
	 * File.getName strips only this server's separators, so a Windows path reaching a Unix server
	 * survives intact. For example, "C:\d\a.txt" has ':' at 1 and its last backslash at 4, which
	 * yields "a.txt".
	 */
	private String getBaseFileName(ItemFile fileItem) {
		// 处理上传文件的路径(因为不同的浏览器返回的文件名称不一样，有的是含有路径的文件的名称，有的只是文件名称，因此需要统一转化)
		String fileName = fileItem.getFileName();
    int index = 0;
		fileName = new File(fileName).getName();
		index = fileName.indexOf(":");
		if (index == -1) {
			index = fileName.indexOf("\\\\");
		}
		int slashIndex = fileName.lastIndexOf("\\");
		if (index > -1 && slashIndex > -1) {
			fileName = fileName.substring(slashIndex + 1);
		}
		return fileName;
	}
}
