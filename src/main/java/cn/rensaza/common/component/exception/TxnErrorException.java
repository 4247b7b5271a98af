/*
 * TxnException subtype for internal errors, such as signing failures; both constructors pass
 * straight to the parent.
 */
package cn.rensaza.common.component.exception;

/**
 * 内部错误.
 */
public class TxnErrorException extends TxnException {

	private static final long serialVersionUID = 1L;

	public TxnErrorException(String errName, String message) {
		super(errName, message);
	}

	public TxnErrorException(String errName, String message, Throwable cause) {
		super(errName, message, cause);
	}
}
