/*
 * Carries one page's layout state as a request attribute: the chosen layout name and template, the
 * layout page file, and the head, content and tail of the body that the layout page prints. The
 * class only stores these values and has no logic of its own.
 */
package cn.rensaza.common.web.tag.layout;

/**
 * 一个页面的布局(请求属性LAYOUT_NODE): 布局页面在输出时取body的开始部分、内容和结束部分.
 */
public class LayoutContext {

	/** 请求属性的名称，布局页面中为$layout */
	public static final String LAYOUT_NODE = "layout";

	private String layoutName;

	private LayoutTemplate layout;

	private String templateFileName;

	private String bodyHead;

	private String bodyContent;

	private String bodyTail;

	public String getLayoutName() {
		return layoutName;
	}

	public void setLayoutName(String layoutName) {
		this.layoutName = layoutName;
	}

	public void setLayout(LayoutTemplate layout) {
		this.layout = layout;
	}

	public String getTemplateFileName() {
		return templateFileName;
	}

	public void setTemplateFileName(String templateFileName) {
		this.templateFileName = templateFileName;
	}

	public String getBodyHead() {
		return bodyHead;
	}

	public void setBodyHead(String bodyHead) {
		this.bodyHead = bodyHead;
	}

	public String getBodyContent() {
		return bodyContent;
	}

	public void setBodyContent(String bodyContent) {
		this.bodyContent = bodyContent;
	}

	public String getBodyTail() {
		return bodyTail;
	}

	public void setBodyTail(String bodyTail) {
		this.bodyTail = bodyTail;
	}
}
