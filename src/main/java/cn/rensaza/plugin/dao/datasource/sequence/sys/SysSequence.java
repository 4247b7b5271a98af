/*
 * Holds one sequence row: its current value, minimum, maximum and step. getNextValue hands out the
 * current value and advances it, wrapping back to the minimum when a positive maximum is reached.
 */
package cn.rensaza.plugin.dao.datasource.sequence.sys;


public class SysSequence {
	private String sname = null;
	private long svalue = 0;
	private long sminvalue = 0;
	private long smaxvalue = 0;
	private long sincrement = 0;

	public SysSequence() {
	}

	public String getSname() {
		return sname;
	}

	public void setSname(String sname) {
		this.sname = sname;
	}

	public long getSvalue() {
		return svalue;
	}

	public void setSvalue(long svalue) {
		// The check uses whatever min and max are already set, so they must be set before the
		// value. Example: with min 1 and max 100, both 150 and 0 are stored as 1. A max of 0 turns
		// off the upper check.
		if ((smaxvalue > 0) && (svalue >= smaxvalue)){
			svalue = sminvalue;
		} else if ( svalue < sminvalue){
			svalue = sminvalue;
		}
		this.svalue = svalue;
	}

	public long getSmaxvalue() {
		return smaxvalue;
	}

	public void setSmaxvalue(long smaxvalue) {
		if (smaxvalue <0) smaxvalue = 0;
		this.smaxvalue = smaxvalue;
	}

	public long getSminvalue() {
		return sminvalue;
	}
	public void setSminvalue(long sminvalue) {
		if (sminvalue < 1) sminvalue = 1;
		this.sminvalue = sminvalue;
	}

	public long getSincrement() {
		return sincrement;
	}
	public void setSincrement(long sincrement) {
		if (sincrement < 1) sincrement = 1;
		this.sincrement = sincrement;
	}

	/**
	 * Example: with value 99, increment 1 and max 100, this returns 99. The value then advances to
	 * 100, reaches the max and wraps to 1.
	 */
	public long getNextValue(){
	  long id = this.svalue;
	  svalue += sincrement;
	  if ((smaxvalue > 0) && (svalue >= smaxvalue)){
	    svalue = sminvalue;
	  }
	  return id;
	}
}
