/*
 * Read-only view over one action record. Each getter looks up a key in the wrapped DataBus on
 * every call, so changes to that record show through. Flags are true only for the exact string
 * "true", so "TRUE", "yes" or a missing value all read as false. getFormDefine returns null
 * instead of throwing when the form-define record cannot be read.
 */
package cn.rensaza.common.web.config;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.context.DataBus;

/**
 * 一个交易(.do)的配置，交易配置文件中的一条action记录: txn-code、description、class-name(TxnService或ParamHelp的子类，
 * 没有时只生成交易数据)、method、input-node、output-node、next-page、public(true时不需要签到)、log-flag(true时登记监控日志)、
 * reentry、form-name、login-txn，子节点form-define是预览表单的缺省值.
 */
public class ActionDefine {

	private DataBus define;

	private StrutsFileInfo fileInfo;

	public ActionDefine(DataBus define, StrutsFileInfo fileInfo) {
		this.define = define;
		this.fileInfo = fileInfo;
	}

	public String getTxnCode() {
		return define.getValue("txn-code");
	}

	public String getDescription() {
		return define.getValue("description");
	}

	public StrutsFileInfo getFileInfo() {
		return fileInfo;
	}

	public String getClassName() {
		return define.getValue("class-name");
	}

	public String getMethod() {
		return define.getValue("method");
	}

	public String getInputNode() {
		return define.getValue("input-node");
	}

	public String getOutputNode() {
		return define.getValue("output-node");
	}

	public String getNextPage() {
		return define.getValue("next-page");
	}

	public boolean isPublic() {
		// Case-sensitive, so public="True" still needs sign-in.
		return "true".equals(define.getValue("public"));
	}

	public boolean getLogFlag() {
		return "true".equals(define.getValue("log-flag"));
	}

	public boolean getReentry() {
		return "true".equals(define.getValue("reentry"));
	}

	public String getFormName() {
		return define.getValue("form-name");
	}

	/**
	 * 预览表单的缺省值(子节点form-define，节点 -> 记录或值)，没有时为null
	 */
	public DataBus getFormDefine() {
		try {
			// Any TxnException from getRecord, such as a missing form-define, becomes null, which
			// FreezeForm.createPreviewForm accepts.
			return define.getRecord("form-define");
		} catch (TxnException e) {
			return null;
		}
	}

	public boolean isLoginTxn() {
		return "true".equals(define.getValue("login-txn"));
	}
}
