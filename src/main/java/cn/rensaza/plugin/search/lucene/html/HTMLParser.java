/*
 * Parses HTML by passing the stream, read as GBK, to the Lucene demo parser.
 */
package cn.rensaza.plugin.search.lucene.html;

import java.io.InputStream;

/**
 * HTML解析: 交给lucene-demos的HTMLParser，按GBK读取HTMLDocument给出的内容.
 */
public class HTMLParser extends org.apache.lucene.demo.html.HTMLParser {

	public HTMLParser(InputStream in) {
		super(in, "GBK");
	}
}
