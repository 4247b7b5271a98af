/*
 * Abstract renderer that fills a template with DataBus values and returns the text. The template
 * comes from a named file, inline text or a stream, and init is declared for setting the engine
 * up.
 */
package cn.rensaza.common.component.template;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.context.DataBus;

import java.io.InputStream;

/**
 * 模板引擎: 用DataBus中的数据输出模板.
 */
public abstract class TemplateEngine {

	public abstract void init() throws TxnException;

	/**
	 * @param fileName 模板文件名；含换行时是模板内容
	 */
	public abstract String merge(DataBus data, String fileName) throws TxnException;

	public abstract String merge(DataBus data, InputStream is) throws TxnException;
}
