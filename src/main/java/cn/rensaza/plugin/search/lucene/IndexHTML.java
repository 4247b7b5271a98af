/*
 * Keeps a Lucene index of HTML nodes in the directory returned by getPath(), where each node is
 * found by its "uid" term. Every public operation opens the index, does its work and closes it
 * before returning, so no reader or writer is held between calls. Updates are done by deleting and
 * then inserting: updateIndex ignores delete failures, and updateScope reads the stored document,
 * deletes it through the same reader, closes the reader and adds the document again. Search hands
 * the context's input record to HTMLSearcher, which uses the same path.
 */
package cn.rensaza.plugin.search.lucene;

import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.component.search.SearchEngine;
import cn.rensaza.common.component.search.SearchNode;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.plugin.search.Constants;

import java.io.IOException;

import org.apache.log4j.Logger;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.Term;
import org.apache.lucene.index.TermDocs;

/**
 * 将HTML网页作为一个节点进行索引和搜索
 *
 */

public class IndexHTML extends SearchEngine  {
	protected static Logger log = TxnLogger.getLogger(IndexHTML.class.getName());
	public IndexHTML() throws TxnException {
	}

	/**
	 * Nodes passed to insertIndex are cast to HTMLDocument, so callers should get nodes from this
	 * factory.
	 */
	public SearchNode newNode(){
		return new HTMLDocument();
	}

	//由于删除文档的算法是先全文扫描，而后删除，所以采取这样的操作效率可能是不够高的，需要注意调整
	//能够批量就尽量采取批量，否则可能需要针对不同的情况，采取不同的打开和关闭的方式
	/**
	 * 删除索引内容
	 */
	public void deleteIndex(SearchNode hdoc) throws TxnException
	{
		//删除索引节点
		deleteIndex(hdoc.getUid());
	}
	
	/**
	 * Deletes every document whose uid term equals uid; no match deletes nothing and raises no
	 * error.
	 */
	public void deleteIndex(String uid) throws TxnException
	{
		//删除索引节点

		log.debug("删除索引节点："+uid);	//1、打开索引文件

		IndexReader reader = null;
		try
		{
			// Fails if no index exists yet at the path, reported as FILE02.
			reader = IndexReader.open(getPath());
		}catch(Exception ex)
		{
			throw new TxnDataException("FILE02:读取文件错误","打开索引文件["+getPath()+"]时错误",ex);
		}

		try
		{
			//2、删除索引节点
			reader.deleteDocuments(new Term("uid",uid));
		}
		catch (Exception ex)
		{
			throw new TxnDataException(Constants.LUCENE_DELETE_ERROR,"删除内容["+ uid +"]时错误",ex);
		}
		finally
		{

			// 3、关闭索引文件
			try {
				// reader cannot be null here, since a failed open already threw; an exception
				// thrown from this close replaces any delete error.
				reader.close();
			} catch (Exception ex) {
				throw new TxnDataException("FILE09:读取文件错误","关闭索引文件["+getPath()+"]时错误",ex);
			}
		}
	}

	//如果连续插入的话，会导致打开和关闭文件太多，效率低，建议后期采取某种方式，先缓存索引内容
	/**
	 * 将一个html的内容加入索引
	 @arg hdoc 待加入的索引内容
	 */
	public void insertIndex(SearchNode hdoc) throws TxnException 
	{
		log.debug("在目录：["+ getPath() + "]中增加索引内容：" + hdoc.getUid());
		// A node that is not an HTMLDocument fails here with a ClassCastException.
		Document doc = ((HTMLDocument)hdoc).getDocument();
		insertIndex(doc);
	}

	protected void insertIndex(Document doc) throws TxnException
	{
		//将Document插入某个文件 独立于具体类型文件结构和内容之外的操作
		//Lucene新建立索引文件，可以通过new IndexWriter(path, new StandardAnalyzer(),true)
		//得到，其中最后一个参数就是autoCreate(true/false)，true表示自动创建，false表示直接打开

		//1、打开索引文件

		IndexWriter writer = null;

		try
		{
			// The false flag opens an existing index; an IOException, such as a missing directory,
			// falls through to retry with true, which creates a new empty index at the path.
			writer = new IndexWriter(getPath(),new StandardAnalyzer(), false);
		}catch(IOException ex)
		{
			//如果目录不存在，则创建
			log.info("索引内容不存在，试图创建索引目录");
			try
			{
				writer = new IndexWriter(getPath(),new StandardAnalyzer(), true);
			}catch(Exception ex2)
			{
				throw new TxnDataException(Constants.LUCENE_OPEN_ERROR,"打开索引文件["+ getPath()+"]时错误",ex2);
			}
		}catch(Exception ex)
		{
			// Failures other than IOException are not retried with create.
			throw new TxnDataException(Constants.LUCENE_OPEN_ERROR,"打开索引文件["+ getPath()+"]时错误",ex);
		}
		try
		{
			//2、增加索引内容
			//可以考虑多线程的形式来增加索引
			writer.setMaxFieldLength(1000000);	//最大字段长度修改为1000000
			insertIndex(writer,doc);


		}
		finally
		{
			//3、关闭索引文件
			//OK，经过1和2步已经将path对应的HTMLDocument分析加入了索引文件的body字段中，以后根据词搜索时就可以自动回到这个位置
			//也许后面考虑声音图像文件等，但是目前我们主要是考虑网页，将网页中出现的中文等词语进索引。
			//索引数据库中的doc和返回的url或者path是一对多的关系，上次对应于整个网页文件的结构信息；后者只对应于网页相关联的存放位置
			//要注意的时，索引文件中value的含义是自己制定的，可以是ID，可以是htmlDocument，要注意不要乱
			try
			{
				// Optimizing merges all segments on every single insert, so each insert costs time
				// in proportion to the whole index. Close follows so the merged index is
				// committed; it runs even when optimize fails, so the write lock is released.
				try
				{
					writer.optimize();
				}finally
				{
					writer.close();
				}
			}catch(Exception ex)
			{
				throw new TxnDataException("FILE09:读取文件错误","关闭索引文件["+getPath()+"]时错误",ex);
			}
		}
	}

	/**
	 * Adds to a writer the caller has already opened and will close; any failure is wrapped as
	 * LUCENE_INSERT_ERROR.
	 */
	protected void insertIndex(IndexWriter writer, Document doc) throws TxnException
	{
		try {
			writer.addDocument(doc);
		} catch (Exception ex) {
			throw new TxnDataException(Constants.LUCENE_INSERT_ERROR, "增加索引到文件[" + getPath() + "]时错误", ex);
		}
	}

	/**
	 * 更新索引内容
	 */
	public void updateIndex(SearchNode hdoc) throws TxnException
	{
		//删除节点
		try
		{
			// A failed delete, for example when the uid or the index does not exist yet, is only
			// logged, so updating a new uid acts as a plain insert.
			deleteIndex(hdoc);
		}catch(Exception ex)
		{
			//转换成日志，删除错误不终止更新动作
			log.debug("删除索引错误:"+hdoc.getUid());
		}

		//增加节点
		insertIndex(hdoc);
	}

	/**
	 * 查找索引内容
	 */
	public SearchNode lookupIndex(String uid) throws TxnException
	{
		//提取索引节点

		//1、打开索引文件

		IndexReader reader = null;
		try
		{
			reader = IndexReader.open(getPath());
		}catch(Exception ex)
		{
			throw new TxnDataException("FILE02:读取文件错误","打开索引文件["+ getPath()+"]时错误",ex);
		}
		try
		{
			//2、定位索引节点
			//配合2、读入索引节点数据
			Document doc = lookupIndex(reader,uid);
			// Wraps the stored fields of the matched document, read while the reader is still
			// open.
			return new HTMLDocument(doc);

		}finally
		{
			//3、关闭索引文件
			try
			{
				reader.close();
			}catch(Exception ex)
			{
				throw new TxnDataException("FILE09:读取文件错误","关闭索引文件["+getPath()+"]时错误",ex);
			}
		}
	}

	protected Document lookupIndex(IndexReader reader, String uid) throws TxnException
	{
		// -1 marks no match; if several documents share the uid, only the first one TermDocs
		// returns is used.
		int i = -1;
		TermDocs docs = null;
		try
		{
			docs = reader.termDocs(new Term("uid",uid));
			if (docs.next())
				i = docs.doc();
		}catch (Exception ex)
		{
			throw new TxnDataException("FILE02:读取文件错误","扫描索引文件["+getPath()+"]时错误",ex);
		}
		finally {
			// docs stays null when termDocs itself threw, so there is nothing to close.
			if (docs != null)
			{
				try { docs.close(); }
				catch (Exception ex)
				{ throw new TxnDataException("FILE09:读取文件错误","关闭索引文件时错误",ex); }
			}
		}
		// Raised after TermDocs is closed, so a missing uid does not leave it open.
		if (i == -1) throw new TxnDataException(Constants.LUCENE_NOT_FOUND,"索引内容["+uid+"]不存在");
		try
		{
			return reader.document(i);
		}catch (Exception ex)
		{
			throw new TxnDataException(Constants.LUCENE_GET_ERROR,"获取索引内容时错误",ex);
		}      
	}

	//后期对性能的优化，可以考虑访问后的网页进行一次缓存

	/**
	 * 更新索引内容，只更新节点的scope属性信息
	 */
	public void updateScope(String uid,String scope) throws TxnException
	{
		//1、打开索引文件

		IndexReader reader = null;
		try
		{
			reader = IndexReader.open(getPath());
		}catch(Exception ex)
		{
			throw new TxnDataException("FILE02:读取文件错误","打开索引文件["+ getPath()+"]时错误",ex);
		}

		//2、定位索引节点
		Document doc = null;
		try
		{
			// A missing uid makes lookupIndex throw, and that is rethrown below as
			// LUCENE_DELETE_ERROR, so nothing is reinserted.
			doc = lookupIndex(reader,uid);
			//3、从索引文件中删除内容
			//注意，这里没有关闭打开的索引文件，而是将这个索引文件用在删除上
			reader.deleteDocuments(new Term("uid",uid));
		}catch(Exception ex)
		{
			throw new TxnDataException(Constants.LUCENE_DELETE_ERROR,"删除原始内容["+uid+"]时错误",ex);
		} 
		finally {
			//4、关闭索引文件
			try
			{
				// Closing commits the deletion and frees the index before insertIndex opens a
				// writer on the same path.
				reader.close();
			}catch(Exception ex)
			{ throw new TxnDataException("FILE09:读取文件错误","关闭索引文件["+getPath()+"]时错误",ex); }
		}

		// Reached only after lookupIndex returned a document, so doc holds the original stored
		// fields.
		if (doc != null) //如果原有的内容也存在
		{
			HTMLDocument hdoc = new HTMLDocument(doc); //构建HTMLDocument
			// Only scope changes; the other stored fields are carried over from the index
			// unchanged when insertIndex adds the document again.
			hdoc.setScope(scope);	//更新scope
			//5、将检索内容重新加入到索引文件
			//注意，整个过程中索引文件被两次打开和关闭，操作性能收到影响
			insertIndex(hdoc);
		} 
	}



	/**
	 * 检索节点
	 * @arg request,inputNode, ouputNode
	 */
	public void search(TxnContext request, String inputNode, String outputNode) throws TxnException
	{
		//初始化Searcher
		HTMLSearcher searcher = new HTMLSearcher();
		searcher.setPath(getPath());

		// The input record is read by name from the context, and the result set is stored back
		// under outputNode.
		DataBus inputData = request.getRecord(inputNode);
		searcher.query(inputData);
		DataBus result = searcher.getResultset();
		request.put(outputNode,result);
	}
}
