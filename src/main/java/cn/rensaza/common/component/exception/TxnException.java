/*
 * Checked exception that carries an error name of the form code:summary plus a detail text that
 * can grow.
 */
package cn.rensaza.common.component.exception;

/**
 * 交易异常: 错误名称为"代码:简述"，如"SQL101:连接池不存在"，附加详细信息.
 */
public class TxnException extends Exception {

	private static final long serialVersionUID = 1L;

	/** 错误代码，错误名称中第一个':'之前的部分 */
	private String errCode;

	/** 错误名称 */
	private String errName;

	/** 详细信息，可以由addMessage追加 */
	private StringBuffer detail = new StringBuffer();

	public TxnException(String errName, String message) {
		this(errName, message, null);
	}

	public TxnException(String errName, String message, Throwable cause) {
		super(errName, cause);
		this.errName = errName;
		int ptr = errName == null ? -1 : errName.indexOf(':');
		// For "SQL101:连接池不存在" the code is "SQL101". A name without ':' is its own code, and a null
		// name gives a null code.
		this.errCode = ptr < 0 ? errName : errName.substring(0, ptr);
		if (message != null) {
			detail.append(message);
		}
	}

	/**
	 * 在同一个异常上追加说明信息，如开发模式下的SQL语句
	 */
	public void addMessage(String msg) {
		if (detail.length() > 0) {
			detail.append('\n');
		}
		detail.append(msg);
	}

	public String getErrCode() {
		return errCode;
	}

	public String getMessage() {
		// With detail "x" this returns "SQL101:连接池不存在(x)". Messages added later are joined to the
		// detail with newlines.
		return detail.length() == 0 ? errName : errName + "(" + detail + ")";
	}
}
