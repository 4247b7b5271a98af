/*
 * Extends the velocity-tools chained context so that lookups fall back to a DataBus stored under
 * the request attribute freeze-databus. It also wraps the response writer in an output gate. After
 * setAllowRendering(false) the wrapper drops all text, and while buffering is on it sends text
 * into a StringWriter that getBodyBuffer reads back.
 */
package cn.rensaza.plugin.web.velocity.tools.context;

import cn.rensaza.common.context.DataBus;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.tools.view.context.ChainedContext;

/**
 * web页面的Velocity Context: 依次从工具箱、request、session、application和请求的交易数据(freeze-databus)中取值.
 * 页面输出到getVelocityWriter(): 缓存时写入body缓存，不允许输出后丢弃.
 */
public class VelocityContext extends ChainedContext {

	/** 页面的输出 */
	private Writer velocityWriter;

	/** body缓存，不缓存时为null */
	private StringWriter bodyBuffer = null;

	/** false时丢弃后面的输出 */
	private boolean allowRendering = true;

	/**
	 * @param out 应答的输出
	 */
	public VelocityContext(VelocityEngine velocity, HttpServletRequest request, HttpServletResponse response,
			ServletContext application, final Writer out) {
		super(velocity, request, response, application);
		velocityWriter = new Writer() {
			public void write(char[] cbuf, int off, int len) throws IOException {
				// Checked before the buffer, so suppressed text is neither buffered nor written.
				if (!allowRendering) {
					return;
				}
				if (bodyBuffer != null) {
					bodyBuffer.write(cbuf, off, len);
				} else {
					out.write(cbuf, off, len);
				}
			}

			/** 不提交应答: 包含的页面写入同一个应答输出 */
			public void flush() {
			}

			public void close() {
			}
		};
	}

	/** 请求的会话，没有时为null */
	public HttpSession getSession() {
		// Passing false keeps this call from creating a session.
		return getRequest().getSession(false);
	}

	public Writer getVelocityWriter() {
		return velocityWriter;
	}

	/** true时开始缓存后面的输出，false时结束缓存 */
	public void setBufferedFlag(boolean flag) {
		// Each true call starts a new empty buffer and discards anything buffered before it.
		bodyBuffer = flag ? new StringWriter() : null;
	}

	/** 缓存的输出，没有缓存时为null */
	public String getBodyBuffer() {
		return bodyBuffer == null ? null : bodyBuffer.toString();
	}

	/** false时页面后面的内容(包括正在执行的工具的返回值)不再输出 */
	public void setAllowRendering(boolean allowRendering) {
		this.allowRendering = allowRendering;
	}

	public Object internalGet(String key) {
		Object value = super.internalGet(key);
		// Only a null from the chain triggers the fallback, so a toolbox, request, session or
		// application value wins over the databus. A missing databus yields null.
		if (value == null) {
			DataBus data = (DataBus) getRequest().getAttribute("freeze-databus");
			value = data == null ? null : data.get(key);
		}
		return value;
	}
}
