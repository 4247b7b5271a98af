/*
 * Stand-in for the Matra DTD parser (not served by any registry): only the members that
 * cn.rensaza.plugin.common.dtd.DtdParser and DtdFile call, written from those callers.
 */
package com.conradroche.matra.exception;

/** A DTD could not be read or parsed. */
public class DTDException extends Exception {

	private static final long serialVersionUID = 1L;

	public DTDException(String message) {
		super(message);
	}
}
