/*
 * Tracks the chain of open XML elements during a SAX parse and builds the result into a DataBus
 * supplied by the caller. push opens an element, and pop closes the top one and hands it to the
 * element below through addChildNode. setNodeValue routes text to the top element. The root
 * element's DataBus is replaced by the supplied one, so everything attached to the root ends up in
 * that DataBus.
 */
package cn.rensaza.plugin.common.xml.parser.sax;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.context.DataBus;

import org.apache.log4j.Logger;
import org.xml.sax.SAXException;

public class SaxNodeStack {
    /**
    * 使用此类的日志记录器
    */
    protected static Logger log = TxnLogger.getLogger(SaxNodeStack.class.getName());

    /**
     * Starts at -2 so the first push raises it to -1, fails on the array store, and enters the
     * root branch in push; afterwards it is the index of the top element.
     */
    private int deep = -2;

    /**
     * Fixed capacity: at most 100 open elements, at indices 0 to 99.
     */
    private SaxNode[] stack = new SaxNode[100];

    private DataBus data = null;

    /**
     * 创建新对象
     *
     */
    public SaxNodeStack(DataBus data) {
        this.data = data;
    }

    /**
     * 压入DataNod到栈中
     * @param node SaxNode
     */
    public void push(SaxNode node) throws SAXException {
        try {
            // Once deep reaches 100 the store fails and the catch turns it into a SAXException.
            stack[++deep] = node;
        } catch (Throwable e) {
            // 首次压栈时下标为-1，此时将根节点挂到外部传入的数据上
            if (deep != -1) throw new SAXException("XML文档的层次太多");
            // Only the root gets here; its attribute DataBus is swapped for the supplied data, so
            // root attributes are not kept.
            node.setChildNodes(data);
            stack[++deep] = node;
        }
    }

    /**
     * 从栈中弹出对象
     * @return
     * @throws SAXException
     */
    public SaxNode pop() throws SAXException {
        // The root at index 0 is never attached anywhere: popping it returns null and deep stays
        // 0.
        if (deep > 0) {
            try {
                SaxNode node = stack[deep--];
                // deep was already decremented, so stack[deep] is now the parent.
                stack[deep].addChildNode(node);
                return node;
            } catch (TxnException e) {
                throw new SAXException(e.getMessage());
            }
        }
        return null;
    }

    /**
     * 设置当前节点的值
     * @param value
     * @throws SAXException
     */
    public void setNodeValue(String value) throws SAXException {
        try {
            // Empty strings are skipped; any failure, such as an empty stack, is turned into a
            // SAXException.
            if (value.length() != 0) stack[deep].setValue(value);
            return;
        } catch (Throwable e) {
            if (deep == -1) throw new SAXException("XML文档还没有初始化");
            throw new SAXException("XML文档的层次太多");
        }
    }

    /**
     * 设置当前节点的值
     * @param ch
     * @param offset
     * @param length
     * @throws SAXException
     */
    public void setNodeValue(char[] ch, int offset, int length)
            throws SAXException {
        char c;
        try {
            // Once an element has a child, further text for it is dropped.
            if (stack[deep].isHaveChildNode()) return;

            // 字符串两边不能有空格、回车或换行符
            for (; length > 0; length--) {
                // The leading pass moves offset forward past spaces, CR and LF (tabs are kept) and
                // shrinks length to match.
                c = ch[offset];
                if (c == ' ' || c == '\n' || c == '\r')
                    offset++;
                else
                    break;
            }
            // The trailing pass shrinks only length; e.g. " ab\n" at offset 0, length 4 becomes
            // offset 1, length 2, giving "ab". Each piece from the parser is trimmed on its own.
            for (; length > 0; length--) {
                c = ch[offset + length - 1];
                if (c == ' ' || c == '\n' || c == '\r')
                    ;//不做处理
                else
                    break;
            }

            // Text made only of spaces and line breaks ends with length 0 and is skipped.
            if (length <= 0) return;
            String value = new String(ch, offset, length);
            stack[deep].setValue(value);
            return;
        } catch (Throwable e) {
            if (deep == -1) throw new SAXException("XML文档还没有初始化");
            throw new SAXException("XML文档的层次太多");
        }
    }
}
