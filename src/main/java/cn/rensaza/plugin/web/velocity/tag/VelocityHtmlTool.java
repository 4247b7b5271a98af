/*
 * Builds the opening and closing markup of an HTML page from a Velocity template. At the request's
 * start point, begin() sets the GBK encoding, checks login and starts the "jsp" thread monitor. It
 * then writes the html start element, the layout template's include source and a script block of
 * global variables taken from error messages and "inner-flag:" parameters. When those parameters
 * ask to go back, the markup is written straight to the writer and rendering stops. Otherwise a
 * LayoutContext is stored as a request attribute, which end() reads to include the layout template
 * before closing the page and, at the start point, releasing the client and stopping the monitor.
 */
package cn.rensaza.plugin.web.velocity.tag;

import cn.rensaza.common.component.exception.TxnErrorException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.trace.ThreadMonitor;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.common.web.common.Login;
import cn.rensaza.common.web.context.ControlData;
import cn.rensaza.common.web.context.UserContext;
import cn.rensaza.common.web.proxy.TxnClient;
import cn.rensaza.common.web.tag.layout.LayoutContext;
import cn.rensaza.common.web.tag.layout.LayoutFactory;
import cn.rensaza.common.web.tag.layout.LayoutTemplate;
import cn.rensaza.common.web.util.ErrorMessages;
import cn.rensaza.common.web.util.RequestUtil;
import cn.rensaza.common.web.util.ResponseUtil;
import cn.rensaza.common.web.util.TxnForward;

import java.io.IOException;
import java.io.Writer;
import java.util.Calendar;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspException;

/**
 * 生成HTML标签
 */
public class VelocityHtmlTool extends FreezeTagTool
{
	/**
	 * Kept on the instance and never cleared by begin(), so a value set by an earlier call stays
	 * in effect; used only when both width and height are non-null.
	 */
	private String width = null;

	private String height = null;

	/**
	 * Raw attribute text placed inside the html start tag without escaping.
	 */
	private String property = null;

	/**
	 * 开始HTML标签
	 */
	public String begin(int height, int width)
	{
		// Stored as strings so prepareGlobalValue can test them for null; begin(400, 600) later
		// emits _browse.resizeTo('600', '400', true) in a new-window or modal page.
		this.height = String.valueOf(height);
		this.width = String.valueOf(width);
		return begin();
	}

	/**
	 * 开始HTML标签
	 */
	public String begin(String property)
	{
		this.property = property;
		return begin();
	}

	/**
	 * 开始HTML标签
	 */
	public String begin(String property, int height, int width)
	{
		this.property = property;
		this.height = String.valueOf(height);
		this.width = String.valueOf(width);
		return begin();
	}

	/**
	 * 开始HTML标签
	 */
	public String begin()
	{
		RequestUtil requestUtil = new RequestUtil(request);
		// Encoding failures are only logged and the page carries on.
		if (requestUtil.isStartPoint())
		{
			// 确认请求字符集：须在读取参数(isInclude)之前设置
			try
			{
				request.setCharacterEncoding("GBK");
			} catch (Exception ex)
			{
				log.warn("不支持字符集：GBK", ex);
			}
		}
		boolean includeFlag = isInclude();

		// An included page gets no markup at all and leaves any layout attribute untouched.
		if (includeFlag)
		{
			// 如果是include生成的tag，则不处理
			return "";
		} else if (requestUtil.checkStartPoint(true))
		{
			// 确认jsp页面字符集
			try
			{
				response.setContentType("text/html; charset=GBK");
				
			} catch (Exception ex)
			{
				log.warn("不支持字符集：GBK", ex);
			}
			
			// 当前页为起点，启动计时器
			ThreadMonitor.startMonitor("jsp");
			ThreadMonitor.getData().setAction(request.getServletPath());
			if (!includeFlag)
			{
				// 检查用户是否已签到
				boolean rc = this.checkLogin(request, response);
				// checkLogin has already forwarded to a notice page, so the template body must not
				// render on top of it.
				if (!rc)
				{
					context.setAllowRendering(false);
					log.warn("用户没有签到");
					return "";
				}
			}
		}

		String layout = null; 	// 布局文件名
		LayoutTemplate template = null; // 布局文件
		// A logged-in user supplies both the layout name and template; otherwise the default
		// template is loaded and the name stays null, which changes only the debug line and the
		// LayoutContext name.
		UserContext user = requestUtil.getUserContext();
		if (user != null)
		{
			// 已登录，获取布局文件
			layout = user.getLayoutName();
			template = user.getLayout();
		} else
		{
			// 未登录，使用默认文件
			template = LayoutFactory.loadTemplate(request, null);
		}

		String thisPage = requestUtil.getResponsePage();
		if (layout == null)
		{
			log.debug(new StringBuffer().append("开始输出页面：").append(thisPage)
					.toString());
		} else
		{
			log.debug(new StringBuffer().append("开始输出页面[layout=").append(
					layout).append("]：").append(thisPage).toString());
		}

		// Collects the html start element, the template include source and the global script.
		StringBuffer result = new StringBuffer();

		// 输出HTML首标签
		this.renderHtmlStartElement(result);

		// 输出头部文件的内容
		result.append(template.getIncludeSource());

		// 输出自动生成的全局变量代码
		boolean skipBody = this.prepareGlobalValue(result);

		// Rendering is switched off for the rest of the template, so the collected markup is
		// written to the writer here.
		if (skipBody)
		{
			// 跳过标签内的所有内容
			try
			{
				this.getWriter().write(result.toString());
			} catch (IOException ex)
			{
				log.error("输出HTML页面时错误", ex);
			}
			context.setAllowRendering(false);
		} else
		{
			// The open type picks the template file; with none, the attribute is removed so end()
			// cannot include a layout left from earlier.
			String openType = requestUtil.getWindowOpenType();
			// 设置后续的布局内容
			String templateFileName = template.getTemplateFile(openType);
			if (templateFileName != null)
			{
				LayoutContext lc = new LayoutContext();
				lc.setLayoutName(layout);
				lc.setLayout(template);
				lc.setTemplateFileName(templateFileName);
				request.setAttribute(LayoutContext.LAYOUT_NODE, lc);
			} else
			{
				request.removeAttribute(LayoutContext.LAYOUT_NODE);
			}
		}
		return result.toString();
	}

	/**
	 * Include failures are logged rather than thrown, so the closing markup is still produced.
	 */
	public String end()
	{
		if (this.isInclude())
		{
			return "";
		}
		RequestUtil requestUtil = new RequestUtil(request);

		// 获取布局对象
		LayoutContext lc = (LayoutContext) request
				.getAttribute(LayoutContext.LAYOUT_NODE);
		if (lc != null)
		{
			// 包含布局文件
			try
			{
				this.includeLayout(lc);
			} catch (Exception e)
			{
				log.error("生成布局文件时错误", e);
			}
		}

		StringBuffer result = new StringBuffer(128);
		result.append("<script language='javascript'>_browse.execute();</script>\n");
		result.append("</html>\n");
		result.append("<!-- request page : ");
		result.append(requestUtil.getRequestPage());
		result.append(" current page : ");
		result.append(requestUtil.getResponsePage());
		result.append(" -->\n");
		result.append("<!-- power by beacon framework -->\n");

		// Matches the start-point work in begin(), which started the monitor.
		if (requestUtil.isStartPoint())
		{
			// 关闭连接
			TxnClient.getInstance().release();

			//停止监视器
			ThreadMonitor.stopMonitor();
		}
		return result.toString();
	}

	/**
	 * 输出HTML首标签
	 */
	private void renderHtmlStartElement(StringBuffer result)
	{
		RequestUtil requestUtil = new RequestUtil(request);
		// Modal pages get no-cache meta tags before the html tag and a base target of _self.
		String openType = requestUtil.getWindowOpenType();
		// 如果是在模式窗口打开，不允许采用cache
		if (openType.compareTo("modal") == 0)
		{
			result.append("<META HTTP-EQUIV='pragma' CONTENT='no-cache'>\n");
			result.append("<META HTTP-EQUIV='Cache-Control' CONTENT='no-cache, must-revalidate'>\n");
			result.append("<META HTTP-EQUIV='expires' CONTENT='0'>\n");
		}
		result.append("<html ");
		result.append("type='");
		result.append(openType);
		result.append("' ");
		if (this.property != null)
		{
			result.append(this.property);
		}
		result.append(">\n");

		result.append("<meta http-equiv=\"Content-Type\" content=\"");
		result.append("text/html; charset="+"GBK");
		result.append("\">\n");

		if (openType.compareTo("modal") == 0)
		{
			// 模式窗口不需要返回本身
			result.append("<base target=\"_self\">\n");
		}

		// 插入时间戳
		Calendar cal = Calendar.getInstance();
		// Current time in milliseconds, so each response carries a different stamp.
		result.append("<stamp value='");
		result.append(cal.getTimeInMillis());
		result.append("'>\n");
	}

	/**
	 * 准备全局变量
	 */
	private boolean prepareGlobalValue(StringBuffer result)
	{
		// rstCode is 0 when no error messages exist, 1 on success and -1 on failure; it picks the
		// hint and drives the go-back decision, and the method returns that decision.
		RequestUtil requestUtil = new RequestUtil(request);
		boolean skipBody = false;
		int rstCode = 0;
		result.append("<script language=\"javascript\">\n");

		// 在脚本中需要引用的内容：
		// 1、错误代码
		// 2、错误描述
		// 3、流程编号
		// 4、菜单路径
		// 5、上一个页面的http名字

		// 设置错误信息
		ErrorMessages errors = ErrorMessages.loadErrorMessages(request);
		if (null != errors)
		{
			String errCode = errors.getErrCode();
			result.append("var errorCode = '");
			result.append(errCode);
			result.append("';\n");
			if (errors.isSuccess())
			{
				rstCode = 1;
			} else
			{
				rstCode = -1;
			}
		} else
		{
			result.append("var errorCode = '");
			result.append("';\n");
		}

		// 设置错误描述信息
		String errDesc = null;
		if (null != errors)
		{
			errDesc = errors.getFirstErrorMessage();
		}
		if (null != errDesc)
		{
			result.append("var errorDesc = '");
			// Single quotes become backticks first, then escapeScript handles the remaining
			// special characters.
			result.append(escapeScript(errDesc.replace('\'', '`')));
			result.append("';\n");
		} else
		{
			result.append("var errorDesc = '");
			result.append("';\n");
		}

		// 设置上一条交易的流程编号
		String flowId = request.getParameter("inner-flag:flowno");
		if (null == flowId)
		{
			result.append("var oldFlowId = '");
			result.append("';\n");
		} else
		{
			result.append("var oldFlowId = '");
			result.append(escapeScript(flowId));
			result.append("';\n");
		}

		// 设置菜单路径
		ControlData ctrlData = ControlData.getControlData(request.getSession(false));
		result.append("var menuPath = '");
		if (null != ctrlData.getMenuPath())
		{
			result.append(escapeScript(ctrlData.getMenuPath()));
		}
		result.append("';\n");

		// 设置上一个页面的名字
		String prePage = requestUtil.getParameterValue("inner-flag:pre-page");
		result.append("var _prePageName = '");
		if (null != prePage)
		{
			result.append(escapeScript(prePage));
		}
		result.append("';\n");

		String hint = null;
		// Only a request with error messages can produce a hint; with none, rstCode stays 0 and no
		// alert is emitted.
		if (rstCode == 1)
		{
			// 获取成功提示信息
			hint = requestUtil.getParameterValue("inner-flag:success-hint");
		} else if (rstCode == -1)
		{
			// 获取失败提示信息
			hint = requestUtil.getParameterValue("inner-flag:failure-hint");
		}
		if (null != hint && hint.length() != 0)
		{
			hint = escapeScript(hint.replace('\'', '`'));
			if (null != errors)
			{
				// The full error message follows the hint after a two-character backslash-n, which
				// the script string reads as a line break.
				errDesc = errors.getErrorMessage();
				if (null != errDesc)
				{
					hint = new StringBuffer().append(hint).append("\\n")
							.append(escapeScript(errDesc.replace('\'', '`'))).toString();
				}
			}
			result.append("alert('");
			result.append(hint);
			result.append("');\n");
		}

		// "no" or "false" always skips the body, "success" skips only on failure, "failure" skips
		// only on success, and any other or missing value never skips; e.g. continue-flag=success
		// with a failed result gives rstCode -1 and skipBody true.
		if (rstCode != 0)
		{
			// 获取是否跳过第一页
			String continueFlag = requestUtil.getParameterValue("inner-flag:continue-flag");
			if (null != continueFlag)
			{
				if (continueFlag.compareTo("no") == 0
						|| continueFlag.compareTo("false") == 0)
				{
					// 如果需要返回上一页，不显示页面
					skipBody = true;
				} else if (continueFlag.compareTo("success") == 0)
				{
					// 如果是成功则不返回
					if (rstCode == -1)
					{
						skipBody = true;
					}
				} else if (continueFlag.compareTo("failure") == 0)
				{
					// 如果是失败则不返回
					if (rstCode == 1)
					{
						skipBody = true;
					}
				}
			}
		}

		if (skipBody)
		{
			this.prepareNextPage(result);
		} else
		{
			// 设置新窗口的高度和宽度
			if (null != width && null != height)
			{
				// Resizing is emitted only for new-window or modal pages.
				String openType = requestUtil.getWindowOpenType();
				if (openType.compareTo("new-window") == 0 || openType.compareTo("modal") == 0)
				{
					result.append("_browse.resizeTo('");
					result.append(width);
					result.append("', '");
					result.append(height);
					result.append("', true);\n");
				}
			}

		}
		result.append("</script>\n");

		return skipBody;
	}

	/**
	 * Emits _auto_goBack('<next page>', <count> ); the next page is empty when the parameter is
	 * missing.
	 */
	protected void prepareNextPage(StringBuffer result)
	{
		RequestUtil requestUtil = new RequestUtil(request);
		result.append("_auto_goBack( '");
		String nextPage = requestUtil.getParameterValue("inner-flag:next-page");
		if (null != nextPage)
		{
			// 设置后续页面
			result.append(escapeScript(this.formatNextPage(request, nextPage)));
		}
		result.append("', ");

		String successNumber = requestUtil.getParameterValue("inner-flag:success-number");
		if (null == successNumber || successNumber.length() == 0)
		{
			successNumber = "0";
		}

		// 成功次数是脚本中的数字，不是数字时为0
		try
		{
			// Non-numeric text such as "3x" gives 0, as does a missing or empty value.
			result.append(Integer.parseInt(successNumber));
		} catch (NumberFormatException ex)
		{
			result.append(0);
		}
		result.append(" );\n");
	}

	/**
	 * 把页面中以大括号括起来的字符串用该字符在交易数据对象中的值代替
	 */
	protected String formatNextPage(HttpServletRequest request, String tmpPage)
	{
		// Replaces each {name} with the value from the "freeze-databus" request attribute:
		// "p.jsp?id={id}" with id 7 gives "p.jsp?id=7". A name that raises TxnException becomes
		// empty text. An unmatched brace keeps the rest as is: "a{b" appends "a", sets iptr1 back
		// to 1, breaks, then appends "{b". Without the attribute the text is returned unchanged.
		StringBuffer nextPage = new StringBuffer();
		int iptr = tmpPage.indexOf("{");
		if (iptr < 0)
		{
			nextPage.append(tmpPage);
		} else
		{
			TxnContext context = (TxnContext) request.getAttribute("freeze-databus");
			if (context != null)
			{
				int iptr1 = 0;
				String name = null;
				while (iptr >= 0)
				{
					nextPage.append(tmpPage.substring(iptr1, iptr));
					iptr1 = tmpPage.indexOf("}", iptr);
					if (iptr1 < 0)
					{
						// 没有配对的右括号，其余部分原样保留
						iptr1 = iptr;
						break;
					}
					name = tmpPage.substring(iptr + 1, iptr1);
					try
					{
						nextPage.append(context.getString(name));
					} catch (TxnException ex)
					{
					}
					iptr1 = iptr1 + 1;
					iptr = tmpPage.indexOf("{", iptr1);
				}
				nextPage.append(tmpPage.substring(iptr1));
			} else
			{
				nextPage.append(tmpPage);
			}
		}

		// 检查是否需要预览
		String previewFlag = request.getParameter("inner-flag:preview-flag");
		// Only the exact value "true" carries the preview flag on to the next page.
		if (previewFlag != null && previewFlag.compareTo("true") == 0)
		{
			nextPage.append("&");
			nextPage.append("inner-flag:preview-flag");
			nextPage.append("=true");
		}
		log.info(new StringBuffer().append("redirectory ==>").append(nextPage)
				.toString());
		return nextPage.toString();
	}

	protected boolean isInclude()
	{
		// Presence alone counts; an empty value still marks the request as included.
		return (request.getParameter("@include-flag") != null);
	}

	/**
	 * 检查用户是否已登录成功
	 */
	private boolean checkLogin(HttpServletRequest request, HttpServletResponse response)
	{
		// Any exception from Login.checkLogin, not only TxnException, leads to the forward;
		// TxnErrorException wraps the unexpected ones.
		TxnForward forward = null;
		try
		{
			Login.checkLogin("jsp", request, response);
		} catch (TxnException ex)
		{
			log.error("用户没有签到：", ex);
			forward = new TxnForward(false, ex);
		} catch (Throwable ex)
		{
			log.error("检查用户状态时处理错误：", ex);
			forward = new TxnForward(false, new TxnErrorException(
					"999999:未知的错误", "检查用户状态时错误", ex));
		}

		if (null != forward)
		{
			try
			{
				// 产生提示页面
				forward.forwardNextPage(3, request, response);
			} catch (Throwable ex)
			{
				log.error("生成页面时错误：", ex);
			}
			// Returns false even when the forward itself fails, so the caller still stops
			// rendering.
			return false;
		}
		return true;
	}

    /**
     * 处理布局文件内容
     */
    protected void includeLayout(LayoutContext layout) 
    	throws IOException, JspException
    {
		// Flushing first keeps earlier output ahead of the included page. The body head, the
		// included template and the body tail are written in that order, and the attribute is
		// removed in finally so a later end() cannot include it again. When the include fails the
		// tail is not written and JspException reaches end().
		Writer writer = this.getWriter();
		// 输出头部
        writer.flush();
        writer.write(layout.getBodyHead());

		// 输出内容
    	try
    	{
    		writer.flush();
    		String templateFile = layout.getTemplateFileName();
    		ResponseUtil responseUtil = new ResponseUtil(response);
    		responseUtil.includePage(this.request, templateFile);
        }catch(Exception ex){
        	throw new JspException(new StringBuffer()
						.append("处理布局文件[")
						.append(layout.getLayoutName())
						.append("]时错误").toString(), ex);
        } finally {
    		// 删除布局对象
			request.removeAttribute(LayoutContext.LAYOUT_NODE);
        }

		// 输出尾部
        writer.write(layout.getBodyTail());
    }

	/**
	 * 转义写入脚本字符串中的特殊字符
	 */
	static String escapeScript(String value)
	{
		// Value must be non-null; callers test for null first. Escaping '<' as \x3c keeps text
		// such as "</script>" from closing the script block early, so "O'Neil</b>" becomes
		// "O\'Neil\x3c/b>".
		StringBuffer buf = new StringBuffer(value.length());
		for (int i = 0; i < value.length(); i++)
		{
			char ch = value.charAt(i);
			switch (ch)
			{
			case '\\':
				buf.append("\\\\");
				break;
			case '\'':
				buf.append("\\'");
				break;
			case '"':
				buf.append("\\\"");
				break;
			case '<':
				buf.append("\\x3c");
				break;
			case '\n':
				buf.append("\\n");
				break;
			case '\r':
				buf.append("\\r");
				break;
			default:
				buf.append(ch);
			}
		}
		return buf.toString();
	}

}
