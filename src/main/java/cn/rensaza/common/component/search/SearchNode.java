/*
 * Mutable bean for one indexed document, filled through its setters and then handed to a
 * SearchEngine. uid identifies it for lookup and delete.
 */
package cn.rensaza.common.component.search;

import cn.rensaza.common.component.array.ParamArray;
import cn.rensaza.common.component.array.ParamValue;

/**
 * 检索的节点: 一个被索引的文档. uid、topic和content是必须的，date和scope可选.
 */
public abstract class SearchNode {

	private String uid;

	private String topic;

	private String content;

	private String date;

	private String scope;

	private String indexContent;

	private String summary;

	/** 其它内容，没有时为null */
	private ParamArray params;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getTopic() {
		return topic;
	}

	public void setTopic(String topic) {
		this.topic = topic;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getScope() {
		return scope;
	}

	public void setScope(String scope) {
		this.scope = scope;
	}

	public void setIndexContent(String indexContent) {
		this.indexContent = indexContent;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	/**
	 * The list is created on the first call, so getParams returns null until some extra value has
	 * been set. A repeated name is appended rather than replaced, and ParamArray.getParamValue
	 * then finds the first one.
	 */
	public void setParamValue(String name, String value) {
		if (params == null) {
			params = new ParamArray();
		}
		params.add(new ParamValue(name, value));
	}

	public ParamArray getParams() {
		return params;
	}
}
