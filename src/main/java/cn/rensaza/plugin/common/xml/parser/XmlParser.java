package cn.rensaza.plugin.common.xml.parser;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.context.DataBus;

import java.io.InputStream;
import java.util.HashMap;

import org.apache.log4j.Logger;

/**
 * 功能描述: XML文档解析器.
 */
public abstract class XmlParser {

    protected static Logger log = TxnLogger.getLogger(XmlParser.class.getName());
    /**
     * 功能描述: XML数据文档描述读取DTD属性配置
     */
    protected String dtdFile = null;

    /**
     * 获取数据文档描述中所包含的DTD的文件名称.
     *
     * @return 文件名称[可能为相对路径或绝对路径地址]
     */
    public String getDtdFile() {
        return dtdFile;
    }

    /**
     * 设置数据文档, 确认DTD文档应该采用的规范名.
     *
     * @param dtdFile 文件名称[可能为相对路径或绝对路径地址]
     */
    public void setDtdFile(String dtdFile) {
        // A null or empty name means subclasses set no system id on the input source.
        this.dtdFile = dtdFile;
    }

    /**
     * 从输入流读取XML文档内容, 然后解析为DataBus对象.
     *
     * @param is 输入流
     * @param data 返回值数据对象
     * @param docAttr 返回XML文档属性集[如DTD]
     *
     * @throws TxnException 交易异常
     */
    public abstract void parser(InputStream is, DataBus data, HashMap docAttr) throws TxnException;

    /**
     * 从字节数组读取XML文档内容, 然后解析为DataBus对象.
     *
     * @param doc 输入数据
     * @param data 返回值数据对象
     * @param docAttr 返回XML文档属性集[如DTD]
     *
     * @throws TxnException 交易异常
     */
    public abstract void parser(byte[] doc, DataBus data, HashMap docAttr) throws TxnException;
}
