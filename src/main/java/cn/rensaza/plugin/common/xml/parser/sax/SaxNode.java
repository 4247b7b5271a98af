/*
 * Holds one XML element while it is being parsed: its name, its accumulated text, and a DataBus
 * that first receives the element's attributes and later its children. When the element closes,
 * the parent's addChildNode folds it in. It goes in either as a plain name-to-text value or as a
 * nested DataBus record, so a finished tree is a nesting of DataBus objects.
 */
package cn.rensaza.plugin.common.xml.parser.sax;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.context.DataBus;

import org.apache.log4j.Logger;
import org.xml.sax.Attributes;

public class SaxNode {
    /**
    * 使用此类的日志记录器
    */
    protected static Logger log = TxnLogger.getLogger(SaxNode.class.getName());

    private String name = null;

    private String value = "";

    /**
     * Stays null until the element has an attribute or a child; addChildNode tests this null to
     * choose between a plain value and a nested record.
     */
    private DataBus childNodes = null;

    // 是否有子节点
    private boolean haveChildNode = false;

    /**
     * 创建新对象
     *
     */
    public SaxNode(String name, Attributes attributes) {
        this.name = name;
        // With no attributes childNodes stays null, which lets a childless element be stored later
        // as plain text.
        if (attributes == null || attributes.getLength() <= 0)
            return;
        childNodes = new DataBus();
        int attrNumber = attributes.getLength();
        String attrName, attrValue;
        for (int ii = 0; ii < attrNumber; ii++) {
            attrName = attributes.getQName(ii);
            attrValue = attributes.getValue(ii);
            // Attributes are keyed by qualified name, e.g. id="7" becomes id -> 7 in the node's
            // DataBus.
            childNodes.setValue(attrName, attrValue);
        }
    }

    /**
     * 取得节点名称
     * @return java.lang.String
     */
    public String getName() {
        return name;
    }

    /**
     * 设置节点名称
     * @param name java.lang.String
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * 取得节点的值
     * @return java.lang.String
     */
    public String getValue() {
        return value;
    }

    /**
     * 设置节点的值
     * @param value java.lang.String
     */
    public void setValue(String value) {
        // Text can arrive in several pieces, so each call appends: "ab" then "cd" yields "abcd".
        if(this.value.length()==0)
            this.value = value;
        else
            this.value = this.value + value;
    }

    /**
     * 取得子节点
     * @return cn.rensaza.common.context.DataBus
     */
    public DataBus getChildNodes() {
        return childNodes;
    }

    /**
     * 设置子节点
     * @param childNodes cn.rensaza.common.context.DataBus
     */
    public void setChildNodes(DataBus childNodes) {
        this.childNodes = childNodes;
    }

    /**
     * 该节点是否有子节点
     * @return
     */
    public boolean isHaveChildNode() {
        return haveChildNode;
    }


    /**
     * 设置子节点
     * @param node cn.rensaza.plugin.common.xml.parser.sax.SaxNode
     * @throws TxnException
     */
    public void addChildNode(SaxNode node) throws TxnException {
        // Set first so that SaxNodeStack ignores any text that comes for this element after a
        // child.
        haveChildNode = true;
        if (childNodes == null)
            childNodes = new DataBus();
        if (node.childNodes == null) {
            // A child with neither attributes nor children is stored as child name -> child text,
            // e.g. <b>5</b> gives b -> 5.
            childNodes.setValue(node.name, node.value);
        } else {
            // A child with attributes but no children gets its own text put under its own name
            // inside its DataBus; the text of a child that has children is not stored.
            if (!node.haveChildNode)
                node.childNodes.setValue(node.name, node.value);
            // The child's DataBus is added to this node's DataBus as a record under the child's
            // name.
            childNodes.addRecord(node.name, node.childNodes);
        }
    }

}
