/*
 * Renders Velocity templates for HTTP requests. init builds the engine and then the toolbox once
 * for the servlet. Each GET or POST picks the template, builds a fresh context over the request
 * and the response writer, attaches the toolbox when one was loaded, and merges the template into
 * that writer.
 */
package cn.rensaza.plugin.web.velocity;

import cn.rensaza.plugin.web.velocity.tools.context.VelocityContext;
import cn.rensaza.plugin.web.velocity.tools.toolbox.ToolboxManager;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.velocity.Template;
import org.apache.velocity.exception.ResourceNotFoundException;

/**
 * Velocity页面(*.vm): 启动时由VelocityInit初始化引擎和工具箱；每个请求生成VelocityContext和请求的工具箱，
 * 输出页面(GBK)。被包含时输出被包含的页面.
 */
public class VelocityViewServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	private VelocityInit velocityInit = new VelocityInit();

	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		// The engine must exist before the toolbox. A ServletException from initVelocity ends init
		// before the toolbox is loaded.
		velocityInit.initVelocity(config.getServletContext(), config);
		velocityInit.initToolbox(config.getServletContext(), config);
	}

	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doPost(request, response);
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// When this servlet runs through an include, the included page's path is used and the
		// content type is left to the including response.
		String page = (String) request.getAttribute("javax.servlet.include.servlet_path");
		if (page == null) {
			page = request.getServletPath();
			response.setContentType("text/html; charset=GBK");
		}
		Template template;
		try {
			template = velocityInit.getVelocityEngine().getTemplate(page);
		} catch (ResourceNotFoundException e) {
			// A missing template gives a 404 with the page path as its message; any other load
			// error becomes a ServletException.
			response.sendError(HttpServletResponse.SC_NOT_FOUND, page);
			return;
		} catch (Exception e) {
			throw new ServletException("读取页面[" + page + "]时错误", e);
		}
		VelocityContext context = new VelocityContext(velocityInit.getVelocityEngine(), request, response,
				getServletContext(), response.getWriter());
		ToolboxManager toolboxManager = velocityInit.getToolboxManager();
		// Without a toolbox the context still resolves request, session, application and databus
		// values.
		if (toolboxManager != null) {
			context.setToolbox(toolboxManager.getToolbox(context));
		}
		template.merge(context, context.getVelocityWriter());
	}
}
