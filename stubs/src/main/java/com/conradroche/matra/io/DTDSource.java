/*
 * Stand-in for the Matra DTD parser (not served by any registry): only the members that
 * cn.rensaza.plugin.common.dtd.DtdParser and DtdFile call, written from those callers.
 */
package com.conradroche.matra.io;

import com.conradroche.matra.data.DTDData;
import com.conradroche.matra.exception.DTDException;

/** Where the text of a DTD comes from. */
public abstract class DTDSource {

	protected String location;

	public DTDSource(String location) {
		this.location = location;
	}

	/** The source of a DTD named relative to this one. */
	public abstract DTDSource getAbsolute(String relative);

	public abstract String getDTDFilename();

	public abstract DTDData read() throws DTDException;
}
