/*
 * Parses a multipart request with a FileUpload that writes file parts into the configured upload
 * directory. Each part is sent to a BasicListener bound to the transaction context, and the
 * resulting field map is returned.
 */
package cn.rensaza.plugin.web.upload;

import cn.rensaza.common.component.Config;
import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.context.TxnContext;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.upload.FileUpload;

/**
 * multipart 请求 处理
 */

public class MultipartRequest extends cn.rensaza.common.web.common.MultipartRequest {

  public HashMap process(TxnContext context, HttpServletRequest request) throws TxnException {
  	FileUpload upload = new FileUpload();
  	upload.setHeaderEncoding(request.getCharacterEncoding());
    // 最大容许文件长度:100G bytes :
  	upload.setSizeMax(100l * 1024l * 1024l * 1024l);
  	upload.setRepositoryPath(Config.getInstance().getUploadFilePath());
  	
  	BasicListener listener = new BasicListener(context);
  	upload.setListener(listener);
  	try {
  		// Any parse failure is rethrown as a TxnDataException with code FILE06, keeping the cause.
  		upload.parseRequest(request);
  	}catch(Exception e){
  		throw new TxnDataException("FILE06:取上传文件错误","取上传文件时错误",e);
  	}
  	
  	// 形成body参数列表
  	HashMap elements = listener.getElements();
  	// The same map is also stored on the request so later code can read the form fields.
  	request.setAttribute("cn.rensaza.common.web.util.request",elements);
    return elements;
  }

}
