/*
 * Hands out values from sequences stored in the bsequence table. The first request for a name
 * loads its row into an in-memory map. Every request then takes the next value from the cached
 * SysSequence, writes the advanced value back to the row and commits. Later requests for the same
 * name reuse the cached object and do not read the row again.
 */
package cn.rensaza.plugin.dao.datasource.sequence.sys;

import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.dao.ds.source.DBController;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

public class SysSequencePool {
    private static final String selectSequence = "select svalue,sminvalue,"
        + "smaxvalue,sincrement from bsequence where sname=?";
    private static final String updateSequence = "update bsequence set svalue=?"
        + " where sname=?";

    /**
     * Maps each sequence name to its cached SysSequence. Entries are added on first use and never
     * removed.
     */
    private HashMap seqPool = new HashMap();
    
    public SysSequencePool(){
    }
    
    public long getSequence(DBController conn, String keyName)
	    throws TxnException {
    	SysSequence seq = (SysSequence)seqPool.get(keyName);
    	if (seq == null){
	    	seq = getSystemSequenceRecord(conn, keyName);
	    	seqPool.put(keyName, seq);
    	}
    	// The id returned is the value held before advancing, while the row receives the advanced
    	// value. A fresh load therefore continues where this call left off. Example: if the row
    	// holds 10 with step 1, this call returns 10 and stores 11.
    	long id = seq.getNextValue();
    	saveSystemSequenceRecord(conn, seq);
        // Each call commits its own update before returning the id.
        conn.commit();
  	    return id;
    }
    
    private SysSequence getSystemSequenceRecord(DBController conn,
            String keyName) throws TxnException{
        SysSequence seq = new SysSequence();
        seq.setSname(keyName);
        
        // The prepared statement is closed in the finally block, even when binding or reading
        // fails.
        PreparedStatement stmt = conn.getPreparedStatement(
                selectSequence, ResultSet.TYPE_FORWARD_ONLY,
                ResultSet.CONCUR_READ_ONLY);
        try{
            getSystemSequenceRecord(conn, stmt, seq);
        } finally{
            conn.closeStatement(stmt);
        }
        return seq;
    }
    
    private void getSystemSequenceRecord(DBController conn,
            PreparedStatement stmt, SysSequence seq)
            throws TxnException{
        try{
            stmt.setString(1, seq.getSname());
        } catch (Throwable e){
            // A failure to bind the name is wrapped in a TxnDataException that carries the name.
            throw new TxnDataException("SQL118:\u8bbe\u7f6e\u6570\u636e\u65f6\u9519\u8bef",
                    "\u8bbe\u7f6e\u5b57\u6bb5[sname='"+seq.getSname()+"']\u7684\u6570\u636e\u65f6\u9519\u8bef", e);
        }
        
        ResultSet rst = conn.executeSelect(stmt,
                selectSequence);
        try{
            // setSvalue clamps against the min and max, so those are loaded first. setSminvalue
            // raises anything below 1 to 1. Example: a stored min of 0 with svalue 0 yields min 1
            // and value 1.
            seq.setSmaxvalue(rst.getLong("smaxvalue"));
            seq.setSminvalue(rst.getLong("sminvalue"));
            seq.setSincrement(rst.getLong("sincrement"));
            seq.setSvalue(rst.getLong("svalue"));
        } catch (SQLException e){
            throw new TxnDataException("SQL119:\u4ece\u8bb0\u5f55\u4e2d\u53d6\u6570\u636e\u65f6\u9519\u8bef",
                    "\u53d6\u6570\u636e\u5e93\u5b57\u6bb5\u7684\u5185\u5bb9\u65f6\u9519\u8bef", e);
        } finally{
            // The result set is closed whether or not reading the columns succeeded.
            conn.closeResultSet(rst);
        }
    }
    
    private void saveSystemSequenceRecord(DBController conn,
            SysSequence seq) throws TxnException{
        // The update statement is closed in the finally block, whatever the outcome.
        PreparedStatement stmt = conn.getPreparedStatement(
                updateSequence, ResultSet.TYPE_FORWARD_ONLY,
                ResultSet.CONCUR_READ_ONLY);
        try{
            saveSystemSequenceRecord(conn, stmt, seq);
        } finally{
            conn.closeStatement(stmt);
        }
    }
      
    private void saveSystemSequenceRecord(DBController conn,
            PreparedStatement stmt, SysSequence seq)
            throws TxnException{
        try{
            // The bind order follows the update text: svalue is parameter 1 and sname is parameter
            // 2.
            stmt.setLong(1, seq.getSvalue());
        } catch (Throwable e){
            throw new TxnDataException("SQL118:\u8bbe\u7f6e\u6570\u636e\u65f6\u9519\u8bef",
                    "\u8bbe\u7f6e\u5b57\u6bb5[svalue='"+seq.getSvalue()+"']\u7684\u6570\u636e\u65f6\u9519\u8bef", e);
        }
        try{
            stmt.setString(2, seq.getSname());
        } catch (Throwable e){
            throw new TxnDataException("SQL118:\u8bbe\u7f6e\u6570\u636e\u65f6\u9519\u8bef",
                    "\u8bbe\u7f6e\u5b57\u6bb5[sname='"+seq.getSname()+"']\u7684\u6570\u636e\u65f6\u9519\u8bef", e);
        }
        // The update matches the row by sname only, so the advanced value replaces whatever svalue
        // the row held.
        conn.executeUpdate(stmt, updateSequence);
    }
}
