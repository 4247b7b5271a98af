/*
 * Builds a new TxnContext for a form preview from a form definition, reducing each node to a
 * single record or a plain value.
 */
package cn.rensaza.common.web.channel;

import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.Recordset;
import cn.rensaza.common.context.TxnContext;

import java.util.Iterator;
import java.util.Map;

/**
 * 表单的交易数据: 预览表单从交易配置的缺省值(ActionDefine.getFormDefine)开始.
 */
public class FreezeForm {

	private TxnContext context = new TxnContext();

	/**
	 * 用表单的缺省值生成交易数据: 每个节点一条记录(记录集取第一条)，复制一份，页面的改动不影响配置
	 * @param define 节点 -> 记录(或记录集)或值，可以为null
	 */
	public void createPreviewForm(DataBus define) {
		// Replaced on every call, so the previous preview's data is dropped even when define is
		// null.
		context = new TxnContext();
		if (define == null) {
			return;
		}
		for (Iterator it = define.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			Object value = entry.getValue();
			// Only the first record of a non-empty Recordset is kept, e.g. three records give the
			// first; an empty Recordset is stored unchanged.
			if (value instanceof Recordset && !((Recordset) value).isEmpty()) {
				value = ((Recordset) value).get(0);
			}
			if (value instanceof DataBus) {
				// Copying into a new DataBus keeps later edits to the preview out of the
				// definition.
				DataBus record = new DataBus();
				record.putAll((DataBus) value);
				value = record;
			}
			context.put(entry.getKey(), value);
		}
	}

	public TxnContext getContext() {
		return context;
	}
}
