/*
 * Abstract handler for multipart/form-data requests. getInstance takes the implementation class
 * from the multipart-class setting, or DEFAULT_CLASS, and creates it through TxnClassFactory.
 * process returns parameters in the same name to String[] form as getParameterMap, which
 * TxnServlet.prepareContext relies on.
 */
package cn.rensaza.common.web.common;

import cn.rensaza.common.component.Config;
import cn.rensaza.common.component.classloader.TxnClassFactory;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.context.TxnContext;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

/**
 * multipart/form-data请求的处理: 保存上传的文件并登记到交易的控制数据，返回参数表(名称 -> String[]).
 * 实现类取自配置项multipart-class，缺省为cn.rensaza.plugin.web.upload.MultipartRequest.
 */
public abstract class MultipartRequest {

	public static final String DEFAULT_CLASS = "cn.rensaza.plugin.web.upload.MultipartRequest";

	public static MultipartRequest getInstance() throws TxnException {
		String className = Config.getInstance().getValue("multipart-class");
		// Only a null setting falls back to DEFAULT_CLASS; an empty one is passed on as the class
		// name. The object is requested from TxnClassFactory on every call.
		return (MultipartRequest) TxnClassFactory.getInstance().getObject(null, className == null ? DEFAULT_CLASS : className);
	}

	public abstract HashMap process(TxnContext context, HttpServletRequest request) throws TxnException;
}
