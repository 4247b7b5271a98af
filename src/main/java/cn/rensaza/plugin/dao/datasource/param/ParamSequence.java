/*
 * Lists the sequences of the database named in the request's "input-data:database" field,
 * lower-cases each name and returns them as a parameter list. If getting the connection or the
 * sequences throws, it logs the error and returns null.
 */
package cn.rensaza.plugin.dao.datasource.param;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.context.Recordset;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.common.dao.ds.ConnectFactory;
import cn.rensaza.common.dao.ds.source.DBController;
import cn.rensaza.common.txn.param.ParamHelp;


public class ParamSequence extends ParamHelp {

  public Recordset getSequenceList(TxnContext data) {
	String dbName = null;
    try {
    	// A TxnException here is swallowed, so dbName stays null and that null is passed on to
    	// getConnection.
    	dbName = data.getString("input-data:database");
    } catch (TxnException e1) {
	}
    try { 
      DBController conn = ConnectFactory.getInstance().getConnection(dbName);
      String[] sequences = conn.getSequences();
      if (sequences == null) return null;
      for (int ii=0;ii<sequences.length;ii++)
      	sequences[ii] = sequences[ii].toLowerCase();
      return getParamList(sequences);
    } catch (TxnException e) {
      log.error("\u53d6\u6570\u636e\u5e93["+dbName+"]\u7684SEQUENCE\u65f6\u9519\u8bef", e);
      return null;
    }
  }
}
