package cn.rensaza.plugin.template.velocity;

import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.component.template.TemplateEngine;
import cn.rensaza.common.component.util.FileUtil;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.plugin.template.velocity.tools.context.VelocityContext;
import cn.rensaza.plugin.template.velocity.tools.toolbox.ToolboxManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;

import org.apache.log4j.Logger;
import org.apache.velocity.Template;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.exception.MethodInvocationException;
import org.apache.velocity.exception.ParseErrorException;
import org.apache.velocity.exception.ResourceNotFoundException;
import org.apache.velocity.io.VelocityWriter;

/**
 * 使用Velocity模板引擎输出的类。<br>
 * 缺省加载modules/resource/template/velocity/velocity.properties<br>
 */

public class CodeEngine extends TemplateEngine implements java.io.Serializable {
	private static final long serialVersionUID = 200702110101002001L;

	protected static Logger log = TxnLogger.getLogger( CodeEngine.class.getName() );

	/** 序列号，用于循环中获取不同的id */
	private long serialNo = 1;

	private VelocityEngine velocity = null;

	private ToolboxManager toolboxManager = null;

	public CodeEngine() {
	}
 
	/**
	 * 初始化模板引擎。 加载modules/resource/template/velocity/velocity.properties参数，
	 * 加载工具箱，供模板使用。
	 */
	public void init() throws TxnException {
		VelocityInit velocityInit = new VelocityInit();
		velocityInit.initVelocity();
		velocityInit.initToolbox();
		// Until init runs, velocity is null and merge fails; the toolbox manager may stay null.
		this.velocity = velocityInit.getVelocityEngine();
		this.toolboxManager = velocityInit.getToolboxManager();
	}
 
	/**
	 * 模板文件名和输入数据，运行vm模板
	 * @param data 输入数据
	 * @param fileName 程序模板文件名
	 */
	public String merge(DataBus data, String fileName) throws TxnException {
		try {
			Template template = this.getTemplate(fileName);
			if (template == null) {
				throw new TxnDataException(Constants.TEMPLATE_NOT_FOUND, "没有找到模板文件:" + fileName);
			}

			return this.mergeTemplate(template, data);
		} catch (TxnException e) {
			throw e;
		} catch (Exception e) {
			// Every other failure, a template Velocity cannot find as well, reaches the caller as
			// TEMPLATE_LOADER_ERROR with the cause attached.
			throw new TxnDataException(Constants.TEMPLATE_LOADER_ERROR, "加载模板文件["+fileName+"]时错误", e);
		}
	}

	/**
	 * @see TemplateEngine#merge(cn.rensaza.common.context.DataBus,
	 *      java.io.InputStream)
	 */
	public String merge(DataBus data, InputStream is) throws TxnException {
		String content = FileUtil.readFile(is, "GBK");
		// The content is the template itself, with or without a line break: it is kept in the
		// engine under a fresh "@n" name, as getTemplate does with text, and merged by that name.
		String id = getTempFileName();
		velocity.setApplicationAttribute(id, content);
		try {
			return this.merge(data, id);
		} finally {
			velocity.setApplicationAttribute(id, null);
		}
	}

	/**
	 * 创建Context
	 * @param data VO
	 * @return VelocityContext
	 */
	protected VelocityContext createContext(DataBus data) {

		VelocityContext ctx = new VelocityContext(null, this.velocity, data);
		if (toolboxManager != null) {
			ctx.setToolbox(toolboxManager.getToolbox(ctx));
		}

		return ctx;
	}

	/**
	 * 得到Template
	 * @param fileName 文件名，可以是虚拟路径，也可以是模板内容字符串（含换行时）
	 * @return Template
	 * @throws ResourceNotFoundException
	 * @throws ParseErrorException
	 * @throws Exception
	 */
	protected Template getTemplate(String fileName) throws ResourceNotFoundException,
			ParseErrorException, Exception {

		// Text containing a line break is treated as template content; anything else is treated as
		// a resource name and loaded as GBK.
		if (fileName.indexOf("\n") < 0) {
			return velocity.getTemplate(fileName, "GBK");
		} else {
			// The content is registered as an engine attribute under a fresh "@n" key, loaded by
			// that key, then removed so the shared engine does not keep it. The unique key keeps
			// concurrent callers apart.
			String id = getTempFileName();
			velocity.setApplicationAttribute(id, fileName);
			Template template = velocity.getTemplate(id, "GBK");
			velocity.setApplicationAttribute(id, null);
			return template;
		}

	}

	/**
	 * 输出模板 VO --> VelocityContext --> Template --> Output
	 * @param template Template
	 * @param data DataBus
	 * @return String
	 * @throws ResourceNotFoundException
	 * @throws ParseErrorException
	 * @throws MethodInvocationException
	 * @throws IOException
	 * @throws UnsupportedEncodingException
	 * @throws Exception
	 */
	protected String mergeTemplate(Template template, DataBus data)
			throws ResourceNotFoundException, ParseErrorException, MethodInvocationException,
			IOException, UnsupportedEncodingException, Exception {

		VelocityContext context = null;

		VelocityWriter vw = null;
		Writer writer = new StringWriter();
		try {

			vw = new VelocityWriter(writer, 4 * 1024, true);

			context = this.createContext(data);

			template.merge(context, vw);

		} finally {
			// Flushing in finally pushes the buffered output into the StringWriter even when merge
			// fails; a flush error is only logged.
			if (vw != null) {
				try {
					vw.flush();
				} catch (Exception e) {
					log.debug("生成页面时错误: ", e);
				}
			}
		}

		return writer.toString();
	}

	/**
	 * 得到临时文件名
	 * @return String
	 */
	public synchronized String getTempFileName() {
		// Synchronized so each call gets a distinct id; the first id returned is "@2".
		serialNo++;
		return "@" + String.valueOf(serialNo);
	}

}
