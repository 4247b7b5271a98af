package cn.rensaza.plugin.common.xml.parser;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.context.DataBus;

import java.io.InputStream;
import java.util.HashMap;

/**
 * XmlParserFactory never returns this class; it is created only by direct construction.
 */
public class XmlFastParser extends XmlParser {

    public XmlFastParser() {
        super();
    }

    @Override
    public void parser(InputStream is, DataBus data, HashMap docAttr) throws TxnException {
    }

    @Override
    public void parser(byte[] doc, DataBus data, HashMap docAttr) throws TxnException {
    }

}
