/*
 * Abstract full-text index over SearchNode documents; subclasses implement insert, update, delete,
 * lookup, scope change and paged search. The only shared state is the index directory. getPath
 * resolves it lazily from the search-path setting unless setPath came first, and setPath resolves
 * the directory, creating it if needed, through FileUtil.getFullName.
 */
package cn.rensaza.common.component.search;

import cn.rensaza.common.component.Config;
import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.util.FileUtil;
import cn.rensaza.common.context.TxnContext;

/**
 * 检索引擎: 在索引目录中增加、更新、删除、查找和检索节点.
 * 索引目录取配置项search-path，或由setPath指定，经FileUtil.getFullName转换为文件系统中的目录.
 */
public abstract class SearchEngine {

	/** 配置项: 保存索引的目录 */
	public static final String SEARCH_PATH = "search-path";

	private String path = null;

	public SearchEngine() throws TxnException {
	}

	/**
	 * 索引目录，没有指定时取配置项search-path
	 */
	public String getPath() throws TxnException {
		if (path == null) {
			// Without a search-path setting, setPath gets null, getFullName returns null and
			// FILE12 is thrown. path then stays null, so the next call tries again.
			setPath(Config.getInstance().getValue(SEARCH_PATH));
		}
		return path;
	}

	public void setPath(String name) throws TxnException {
		path = FileUtil.getFullName(name);
		if (path == null) {
			throw new TxnDataException("FILE12:创建目录时错误", "保存索引的目录[" + name + "]不存在");
		}
	}

	public abstract SearchNode newNode();

	public abstract void deleteIndex(SearchNode node) throws TxnException;

	public abstract void deleteIndex(String uid) throws TxnException;

	public abstract void insertIndex(SearchNode node) throws TxnException;

	public abstract void updateIndex(SearchNode node) throws TxnException;

	public abstract SearchNode lookupIndex(String uid) throws TxnException;

	public abstract void updateScope(String uid, String scope) throws TxnException;

	/**
	 * 按记录inputNode(query-string、start-page、page-row、scope-key1)检索，结果放在outputNode
	 */
	public abstract void search(TxnContext request, String inputNode, String outputNode) throws TxnException;
}
