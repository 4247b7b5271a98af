/*
 * TxnException subtype for data or resource errors, such as a missing file or class; both
 * constructors pass straight to the parent.
 */
package cn.rensaza.common.component.exception;

/**
 * 数据或资源错误.
 */
public class TxnDataException extends TxnException {

	private static final long serialVersionUID = 1L;

	public TxnDataException(String errName, String message) {
		super(errName, message);
	}

	public TxnDataException(String errName, String message, Throwable cause) {
		super(errName, message, cause);
	}
}
