package cn.rensaza.plugin.common.xml.parser;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.component.util.FileUtil;
import cn.rensaza.common.context.DataBus;

import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Calendar;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * 功能描述:  XML解析器工厂.
 * 设计理念: 提供标准化解析器的获取.
 */
public class XmlParserFactory {

    protected static Logger log = TxnLogger.getLogger(XmlParserFactory.class.getName());
    /** The encoding named by an XML declaration at the start of a text. */
    private static final Pattern XML_ENCODING = Pattern.compile("^<\\?xml[^>]*encoding\\s*=\\s*[\"']([A-Za-z][A-Za-z0-9._-]*)");

    /**
     * 按指定XML文档类型获取数据解析器.
     *
     * @param docType 文档类型[xml/html]
     * @param dtdFile dtd描述文件
     * @return 文档解析器
     */
    public static XmlParser getParser(String docType, String dtdFile) {
        XmlParser parser = null;
        // docType must be non-null. Only the exact lowercase "html" selects HTML; any other value
        // means XML.
        if (docType.compareTo("html") == 0) {
            parser = new HtmlDomParser();
        } else {
            // A DTD name selects DOM and null selects SAX. An empty string still selects DOM but
            // sets no system id.
            if (dtdFile != null) {
                parser = new XmlDomParser();
                parser.setDtdFile(dtdFile);
            } else {
                parser = new XmlSAXParser();
            }
        }
        return parser;
    }

    public static XmlParser getSAXParser(String dtdFile) {
        // Always SAX, whatever the dtdFile value.
        XmlParser parser = new XmlSAXParser();
        parser.setDtdFile(dtdFile);
        return parser;
    }

    /**
     * 解析指定XML文件, 并返回结果.
     *
     * @param fileName 文件名称
     * @param dtdFile  XML文档使用的DTD文档.
     * @return 解析完毕的xml文档生成的DataBus对象
     */
    public static DataBus parserXmlFile(String fileName, String dtdFile) throws TxnException {

        DataBus data = new DataBus();
        HashMap docAttr = new HashMap();
        InputStream is = FileUtil.getResourceAsStream(fileName);
        try {
            // A dtdFile selects the DOM parser; null selects SAX.
            XmlParser parser = XmlParserFactory.getParser("xml", dtdFile);
            parser.parser(is, data, docAttr);
            return data;
        } finally {
            // The stream is closed even when parsing throws.
            FileUtil.closeInputStream(is);
        }

    }

    public static DataBus parserXmlData(String xmlData) throws TxnException {
        DataBus data = new DataBus();
        HashMap docAttr = new HashMap();
        XmlParser parser = XmlParserFactory.getParser("xml", null);
        // The bytes are written in the charset the XML declaration names (UTF-8 without one; a name
        // Java lacks is left for the parser to refuse), as the parser reads them. A null dtdFile
        // always selects SAX.
        Matcher m = XML_ENCODING.matcher(xmlData);
        Charset charset = m.find() && Charset.isSupported(m.group(1)) ? Charset.forName(m.group(1)) : Charset.forName("UTF-8");
        parser.parser(xmlData.getBytes(charset), data, docAttr);
        return data;
    }

    /**
     * 单元测试.
     *
     * @param args 无意义
     */
    public static void main(String[] args) {
        DataBus data = null;
        String dtdFile = null;
        String fileName = "C:/Java/Tomcat5.0/webapps/freeze/WEB-INF/rensaza-config.xml";
        System.out.println("start SAX parser:" + fileName);
        try {
            data = parserXmlFile(fileName, dtdFile);
            System.out.println("start time = " + Calendar.getInstance().getTimeInMillis());
            // The two printed millisecond values bracket 1000 more parses; their difference is the
            // total time.
            for (int ii = 0; ii < 1000; ii++) data = parserXmlFile(fileName, dtdFile);
            System.out.println("start time = " + Calendar.getInstance().getTimeInMillis());
        } catch (Exception e) {
            e.printStackTrace();
        }
        log.info("parser xml result ==>" + data);
    }
}
