/*
 * Runs paged searches over a Lucene index directory and keeps the outcome in its own fields.
 * query(DataBus) reads the query string, page, page size and optional scope, with defaults. It
 * then calls query(String,int,int), which opens a searcher on path, stores the clamped parameters,
 * resets the totals and the result, and hands off to query(Searcher). That method parses the query
 * against the "index" field, applies HTMLFilter when a scope is set, and copies one page of hits
 * into result through HTMLDocument.getAbstract. setPath must come before any query, and
 * getResultset reads the state afterwards.
 */
package cn.rensaza.plugin.search.lucene;

import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.component.util.FileUtil;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.DataBusUtil;
import cn.rensaza.common.context.Recordset;
import cn.rensaza.plugin.search.Constants;

import org.apache.log4j.Logger;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.queryParser.QueryParser;
import org.apache.lucene.search.Hits;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.Searcher;

public class HTMLSearcher {
	protected static Logger log = TxnLogger.getLogger(HTMLSearcher.class.getName());
	private String path = null;
	private int startPage = 0;
	private int pageRow = 0;
	private int totalRow = 0;
	private int totalPage = 0;
	private String queryString = null;
	private String scope = null;
	private Recordset result = null;
	
	/**
	 * 应用作为WAR包发布，需要配置索引存放的目录
	 * @return
	 */
	public String getPath() {
		return path;
	}

	/**
	 * 应用作为WAR包发布，需要配置索引存放的目录
	 * @param path
	 */
	public void setPath(String path) throws TxnException {
		// FileUtil.getFullName resolves the configured directory. A null result is rejected with
		// TxnDataException, so path is never set to null here.
		this.path = FileUtil.getFullName(path);
		if (this.path == null) {
			log.error("应用作为WAR包发布，需要配置索引存放的目录"); 
			throw new TxnDataException("FILE12:创建目录时错误", "保存索引的目录["+path+"]不存在");
		}
		log.debug("索引目录："+this.path);
	}
	
	/**
	 * @return the qry
	 */
	public String getQueryString() {
		return queryString;
	}

	/**
	 * @param qry the qry to set
	 */
	public void setQueryString(String qryString) {
		this.queryString = qryString;
	}

	/**
	 * @return the startPage
	 */
	public int getStartPage() {
		return startPage;
	}

	/**
	 * @param startPage the startPage to set
	 */
	public void setStartPage(int startPage) {
		// Pages are counted from 1, so any value below 1 becomes 1.
		if (startPage < 1) {
			startPage = 1;
		}
		this.startPage = startPage;
	}

	/**
	 * @return the pageRow
	 */
	public int getPageRow() {
		return pageRow;
	}

	/**
	 * @param pageRow the pageRow to set
	 */
	public void setPageRow(int pageRow) {
		// The page size is clamped to 1..100; for example, 0 becomes 1 and 500 becomes 100.
		if (pageRow < 1) {
			pageRow = 1;
		} else if (pageRow > 100){
			pageRow = 100;
		}
		this.pageRow = pageRow;
	}

	/**
	 * @return the totalRow
	 */
	public int getTotalRow() {
		return totalRow;
	}

	/**
	 * @param totalRow the totalRow to set
	 */
	public void setTotalRow(int totalRow) {
		this.totalRow = totalRow;
		// Uses ceiling division: 25 rows at 10 per page gives (25+9)/10 = 3 pages. It relies on
		// pageRow already being at least 1, as setPageRow ensures.
		this.totalPage = (totalRow + pageRow - 1)/pageRow;
	}

	/**
	 * @return the totalPage
	 */
	public int getTotalPage() {
		return totalPage;
	}

	/**
	 * @param totalPage the totalPage to set
	 */
	public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
	}	

	/**
	 * @return the scope
	 */
	public String getScope() {
		return scope;
	}

	/**
	 * @param scope the scope to set
	 */
	public void setScope(String scope) {
		this.scope = scope;
	}

	/**
	 * @return the result
	 */
	public Recordset getResult() {
		return result;
	}

	/**
	 * @param result the result to set
	 */
	public void setResult(Recordset result) {
		this.result = result;
	}

	/**
	 * 索引文件检索,使用DataBus传递参数 InMsg: query-string - *start-page - *page-row - *scope-key1 -
	 * 
	 * @param input
	 * @throws TxnException
	 */
	public void query(DataBus input) throws TxnException {
		String qry = input.getValue("query-string");
		// 开始页，默认为1，表示起始页
		String val = input.getValue("start-page");
		if (val == null) {
			val = "1";
		}
		int startPage = 0;
		try {
			// A non-numeric page becomes 0, which setStartPage later raises to 1.
			startPage = Integer.parseInt(val);
		} catch (Exception e) {
			startPage = 0;
		}

		// 页中记录数，默认为10，记录数必须为1-100
		val = input.getValue("page-row");
		if (val == null) {
			val = "10";
		}
		int pageRow = 10;
		try {
			pageRow = Integer.parseInt(val);
		} catch (Exception e) {
			pageRow = 10;
		}

		// 检索范围，可有可无
		String scope = input.getValue("scope-key1");
		// A missing or empty scope leaves the current scope field unchanged, so a scope from an
		// earlier call still filters this one.
		if (scope !=null && scope.length() !=0 ) {
			this.scope = scope;
		}
		query(qry, startPage, pageRow);
	}

	/**
	 * 按检索字符串、开始页和页中记录数检索
	 * @param qry
	 * @param startPage
	 * @param pageRow
	 * @throws TxnException
	 */
	public void query(String qry, int startPage, int pageRow) throws TxnException {
		Searcher searcher = null;
		try {
			// path must already be set through setPath, because the searcher opens that directory.
			searcher = new IndexSearcher(path);
		} catch (Exception e) {
			throw new TxnDataException("FILE02:读取文件错误", "打开索引文件["+path+"]时错误", e);
		}

		try {
			setQueryString(qry);
			setStartPage(startPage);
			setPageRow(pageRow);
			// totalRow, totalPage and result are reset before searching so a search with no hits
			// returns zero rows, zero pages and an empty result.
			totalRow = 0;
			totalPage = 0;
			result = new Recordset();

			query(searcher);
		} finally {
			try {
				// The searcher is closed even if the search fails. A failure to close throws its
				// own exception, which replaces any exception from the search.
				searcher.close();
			} catch (Exception e) {
				throw new TxnDataException("FILE09:读取文件错误", "关闭索引文件时错误", e);			
			}
		}
	}

	/**
	 * 执行检索
	 * @throws TxnException
	 */
	protected void query(Searcher searcher) throws TxnException {
		Query query = null;
		HTMLFilter filter = null;
		try { 
			StandardAnalyzer analyzer = new StandardAnalyzer();
			// Query terms without a field name are matched against "index", the parsed HTML text
			// written by HTMLDocument.
			QueryParser parser = new QueryParser("index", analyzer);
			query = parser.parse(queryString);

			if (scope != null && scope.length() != 0) {
				filter = new HTMLFilter(scope);
			}
			StringBuffer logString = new StringBuffer();
			logString.append("检索文档：[");
			logString.append(query.toString("index"));
			logString.append("]; startPage:");
			logString.append(String.valueOf(startPage));
			logString.append("; pageRow:");
			logString.append(String.valueOf(pageRow));
			log.debug(logString.toString());
		} catch (Exception e) {
			throw new TxnDataException(Constants.LUCENE_QUERY_ERROR, "分析查询关键字时错误", e);
		}

		Hits hits = null;
		try {
			if (filter == null) {
				hits = searcher.search(query);
			} else {
				hits = searcher.search(query, filter);
			}
		} catch (Exception e) {
			throw new TxnDataException(Constants.LUCENE_QUERY_ERROR, "检索文件时错误，IO错误", e);
		}

		// With no hits, the totals stay 0 and result stays empty, as reset by
		// query(String,int,int).
		if (hits.length() == 0) {
			log.info("没有找到记录");
			return;
		}
		setTotalRow(hits.length());
		
		// A page past the end moves to the last page; for example, with 25 hits at 10 per page,
		// page 5 becomes 3.
		if (startPage > totalPage) {
			startPage = totalPage;
		}

		// srow is the 0-based offset of the first hit on the page, and rrow shrinks on a partial
		// last page; for example, page 3 gives srow 20 and rrow 5.
		int srow = (startPage -1) * pageRow;
		int rrow = pageRow;
		if (pageRow > (totalRow - srow)) {
			rrow = totalRow - srow;
		}
		log.info("检索结果：开始页="+String.valueOf(srow)+"；记录数量："+String.valueOf(rrow));
		
		try {
            for(int i = 0; i < rrow; i++) {
            	DataBus record = HTMLDocument.getAbstract(hits.doc(srow + i));
            	result.add(record);
            }
		} catch (Exception e) {
			throw new TxnDataException(Constants.LUCENE_QUERY_ERROR, "检索文件时错误，取文档内容错误", e);
		}
	}

	/**
	 * 取值，所有数据封装在一个DataBus中
	 * OutMsg:
	 * startPage
	 * pageRow
	 * totalPage
	 * totalRow
	 * queryString
	 * ----result[]
	 * 记录
	 * @return
	 */
	public DataBus getResultset() throws TxnException {
		DataBus rst = new DataBus();
		// The keys use the same hyphenated names as the input keys read by query(DataBus).
		rst.setValue("start-page", String.valueOf(startPage));
		rst.setValue("page-row", String.valueOf(pageRow));
		rst.setValue("total-page", String.valueOf(totalPage));
		rst.setValue("total-row", String.valueOf(totalRow));
		rst.setValue("query-string", queryString);
		rst.setValue("result", this.result);
		return rst;
	}

	/**
	 * 从检索集中取节点范围数据
	 * @param data
	 * @param idValue
	 * @param nodeName
	 * @param idName
	 * @param topicName
	 * @return
	 */
	protected DataBus setScope(DataBus data, String idValue, String nodeName, String idName, String topicName) {
		// 取检索范围
		try {
			// Finds the records named nodeName whose idName equals idValue and walks the "node"
			// children of the first match. Those children are read with the fixed names "node",
			// "id" and "topic", not the parameters. It returns null when nothing matches or when
			// any exception occurs.
			DataBusUtil util = new DataBusUtil(data);
			Recordset list = util.lookupRecord(nodeName, idName, idValue);
			if (list == null || list.size() <= 0) {
				return null;
			}

			DataBus scope = new DataBus();
			DataBus pnode = list.get(0);
			list = pnode.getRecordset("node");
			getFilterNodesFromList(scope, list, "node", "id", "topic");
			return scope;
		} catch(Exception e) {
			return null;
		}
	}

	/**
	 * Recursively flattens the node tree into nodes as id to topic pairs, and a repeated id
	 * overwrites the earlier topic. A TxnException while reading children is ignored, which ends
	 * that branch.
	 */
	private void getFilterNodesFromList(DataBus nodes, Recordset list, String nodeName, String idName, String topicName) {
		if (list == null || list.size() == 0) {
			return;
		}

		for(int ii = 0; ii < list.size(); ii++) {
			DataBus node = list.get(ii);
			String id = node.getValue(idName);
			String topic = node.getValue(topicName);
			nodes.setValue(id, topic);
			try {
				Recordset children = node.getRecordset(nodeName);
				getFilterNodesFromList(nodes, children, nodeName, idName, topicName);
			} catch(TxnException e) {
			}
		}
	}
}
