/*
 * Converts between a SearchNode's values and a Lucene Document. getDocument builds the Document:
 * uid as one exact term, topic tokenized, date and scope only when non-empty, and each extra
 * parameter stored but not indexed. The content is then stored raw and also parsed as HTML to give
 * the searchable "index" field and a stored "summary". setDocument goes the other way, mapping
 * known field names to setters and any other name to a parameter. getAbstract turns a hit document
 * into a DataBus row for result lists.
 */
package cn.rensaza.plugin.search.lucene;

import cn.rensaza.common.component.array.ParamArray;
import cn.rensaza.common.component.array.ParamValue;
import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.search.SearchNode;
import cn.rensaza.common.component.xml.XmlUtil;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.plugin.search.lucene.html.HTMLParser;

import java.io.ByteArrayInputStream;
import java.util.Enumeration;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;

public class HTMLDocument extends SearchNode {
	protected HTMLDocument(Document doc) throws TxnException {
		setDocument(doc);
	}

	public HTMLDocument() {		
	}

	/**
	 * 设置Document的内容,必须的内容都必须设置,date与scope为可选内容
	 * @param doc
	 * @throws TxnException
	 */
	protected void setDocument(Document doc) throws TxnException {
		// Any field name outside the seven known ones becomes a named parameter, so the extra
		// values written by setOtherValue come back as parameters.
		for( Enumeration e = doc.fields(); e.hasMoreElements(); ) {			
			Field field = (Field)e.nextElement();
			String name = field.name();

			String value = field.stringValue();
			if (name.compareTo("uid") == 0) {
				setUid(value);				
			} else if (name.compareTo("topic") == 0) {
				setTopic(value);
			} else if (name.compareTo("content") == 0) {
				setContent(value);				
			} else if (name.compareTo("date") == 0) {
				setDate(value);
			} else if (name.compareTo("index") == 0) {
				setIndexContent(value);
			} else if (name.compareTo("summary") == 0) {
				setSummary(value);
			} else if (name.compareTo("scope") == 0) {
				setScope(value);
			} else {
				setParamValue(name, value);
			}	
		}
	}

	/**
	 * 根据当前的内容转换为Document
	 * @return
	 * @throws TxnException
	 */
	protected Document getDocument() throws TxnException {
		Document doc = new Document();
		// uid is untokenized so it is matched as one exact term, while topic is tokenized for word
		// search.
		doc.add(new Field("uid", getUid(), Field.Store.YES, Field.Index.UN_TOKENIZED));
		doc.add(new Field("topic", getTopic(), Field.Store.YES, Field.Index.TOKENIZED));
		String date = getDate();
        if(date!=null && date.length()!=0){
        	doc.add(new Field("date", date, Field.Store.YES, Field.Index.NO));
        }
		String scope = getScope();
		if(scope!=null && scope.length()!=0){
			// scope is untokenized so HTMLFilter can match the whole value as a single term.
			doc.add(new Field("scope", scope, Field.Store.YES, Field.Index.UN_TOKENIZED));
		}
		setOtherValue(doc);
		String content = getContent();

		byte[] data;
		try {
			// The HTML parser reads bytes, so the content is first encoded as GBK.
			data = content.getBytes("GBK");
		} catch (Exception e) {
			throw new TxnDataException("100201:不支持此编码类型", "不支持编码类型:GBK", e);
		} 

		// 读取文档,根据HTML文件内容
		ByteArrayInputStream in = new ByteArrayInputStream(data);
		HTMLParser parser = new HTMLParser(in);
		try {
			doc.add(new Field("content", content, Field.Store.YES, Field.Index.NO));
			// A Reader-based field is tokenized but not stored, so "index" can be searched, as the
			// default field of HTMLSearcher's parser, but is absent from documents returned by
			// hits.
			doc.add(new Field("index", parser.getReader()));
			doc.add(new Field("summary", parser.getSummary(), Field.Store.YES, Field.Index.NO));
		} catch (Exception e) {
			throw new TxnDataException("FILE02:读取文件错误", "解析HTML内容时错误", e);			
		} finally {
			try {
				// The byte stream is closed whether or not parsing succeeded, and errors from
				// close are ignored.
				in.close();
			} catch(Exception e) {
			}
		}
		return doc;
	}

	/**
	 * 取文档的摘要内容
	 * @param doc
	 * @return
	 * @throws TxnException
	 */
	protected static DataBus getAbstract(Document doc) throws TxnException {
		DataBus record = new DataBus();

		for( Enumeration e = doc.fields(); e.hasMoreElements(); ) {			
			Field field = (Field)e.nextElement();
			String name = field.name();
			// Fields without a name are skipped, and a null value is stored as an empty string.
			if (name == null || name.length() == 0) {
				continue;
			}

			String value = field.stringValue();
			if (value == null) {
				value = "";
			}

			if (name.compareTo("content") == 0) {
				// Only content is shortened, to its first 256 characters, and passed through
				// XmlUtil.filter; for example, a 1000-character page gives a 256-character value.
				// Other fields are copied whole.
				if (value.length() > 256) {
					value = value.substring(0, 256);
				}
				value = XmlUtil.filter(value);
			}
			record.put(name, value);
		}
		return record;
	}

	/**
	 * 设置其它内容
	 * @param doc
	 * @throws TxnException
	 */
	protected void setOtherValue(Document doc) throws TxnException {
		// Extra parameters are stored but not indexed, so they can be read back from hits but not
		// searched.
		ParamArray values = getParams();
       if (values == null) {
    	   return;
       }
      
       for (int ii = 0; ii < values.size(); ii++) {
    	   ParamValue value = values.get(ii);
    	   doc.add(new Field(value.getName(), value.getValue(), Field.Store.YES, Field.Index.NO));
       }
	}
}
