/*
 * Extends DataBus with per-node attribute maps kept apart from node values, plus control, operator
 * and customer data for one transaction. put spreads a multi-valued form field across the records
 * of a recordset, first turning whatever is stored under the prefix into one.
 */
package cn.rensaza.common.context;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.context.vo.VoCtrl;
import cn.rensaza.common.context.vo.VoCust;
import cn.rensaza.common.context.vo.VoUser;

import java.util.HashMap;

/**
 * 交易的数据总线: 在DataBus之外保存节点的属性(与节点的值分开保存)、操作员、客户和控制数据.
 */
public class TxnContext extends DataBus {

	private static final long serialVersionUID = 1L;

	/** 节点名称 -> (属性名称 -> 属性值)，节点名称为null时是交易本身的属性 */
	private HashMap attributes = new HashMap();

	private VoCtrl controlData = new VoCtrl();

	private VoUser operData = null;

	private VoCust custData = null;

	public String getAttribute(String node, String name) {
		HashMap attrs = (HashMap) attributes.get(node);
		return attrs == null ? null : (String) attrs.get(name);
	}

	public void setAttribute(String node, String name, String value) {
		HashMap attrs = (HashMap) attributes.get(node);
		if (attrs == null) {
			attrs = new HashMap();
			attributes.put(node, attrs);
		}
		attrs.put(name, value);
	}

	public VoCtrl getConttrolData() {
		return controlData;
	}

	public void setOperData(VoUser operData) {
		this.operData = operData;
	}

	public void setCustData(VoCust custData) {
		this.custData = custData;
	}

	/**
	 * 保存表单数据"prefix:name"的全部值: 第n个值放入记录集prefix的第n条记录的name项
	 */
	public void put(String prefix, String name, String[] values) throws TxnException {
		Recordset rs;
		Object node = get(prefix);
		// A single record under the prefix becomes the first record of a new recordset; a string
		// stored there is replaced.
		if (node instanceof Recordset) {
			rs = (Recordset) node;
		} else {
			rs = new Recordset();
			if (node instanceof DataBus) {
				rs.add((DataBus) node);
			}
			put(prefix, rs);
		}
		for (int ii = 0; ii < values.length; ii++) {
			// Records are added only as needed: with values {"a","b"} and one existing record, "a"
			// goes into it and a new record gets "b"; records beyond the values keep their old
			// field.
			if (ii == rs.size()) {
				rs.add(new DataBus());
			}
			rs.get(ii).setValue(name, values[ii]);
		}
	}
}
