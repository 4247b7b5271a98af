/*
 * A DBController subclass that hands out AccessPreparedStatement objects and turns SQL errors into
 * TxnDataException, reporting constraint violations as duplicate records. It also issues sequence
 * numbers in blocks of 100. The sequence map is injected by AccessManager and shared by its
 * connections; getNextValue takes a pool from that map and refills it from SeqClient when the pool
 * runs dry.
 */
package cn.rensaza.plugin.dao.datasource.connect.access;

import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.dao.ds.source.DBController;
import cn.rensaza.plugin.dao.datasource.connect.SequenceValuePool;
import cn.rensaza.plugin.dao.datasource.sequence.SeqClient;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.HashMap;

public class AccessConnection extends DBController {
	protected HashMap seqData=null;
	public AccessConnection(String dbName,Connection conn) {
		super(dbName, conn);
	}
	
	public String getDbServer() {
		return "other";
	}

	public HashMap getSeqData() {
		return seqData;
	}
	public void setSeqData(HashMap seqData) {
		this.seqData = seqData;
	}
	
	public PreparedStatement getPreparedStatement(String strSQL)throws TxnException{
		if(conn==null){
			throw new TxnDataException("SQL104:数据库连接不存在","数据库连接不存在");
		}
		try{
			PreparedStatement stmt = new AccessPreparedStatement(conn,strSQL);
			stmt.clearWarnings();
			return stmt;
		} catch(SQLException e){
			throw getTxnException("SQL105:获取SQL表达式时错误",
								"获取SQL表达式时错误",e);
		}
	}

	//----------------------序号的创建和读取--------------------------------
	protected SequenceValuePool getSeqData(String seqName){
		// Locks the shared map so that connections asking for the same new name all receive one
		// pool.
		synchronized (seqData) {
			Object obj = seqData.get(seqName);
			if(obj==null){
				obj = new SequenceValuePool(seqName);
				seqData.put(seqName,obj);
			}
			return (SequenceValuePool)obj;
		}
	}
	public synchronized long getNextValue(String seqName)throws TxnException{
		SequenceValuePool seq=getSeqData(seqName);
		synchronized(seq){
			long no = seq.getCurrentValue();
			//若当前序号已用完，取可分配序号
			if(no<1){
				// E.g. a system sequence value of 7 gives 700, which is returned now; the pool
				// then supplies 701 to 799 before the next fetch.
				no = getSequenceNextValue(seqName)*100;
				seq.setCurrentValue(no);
			}
			return no;
		}
	}
	private long getSequenceNextValue(String seqName)throws TxnException{
		SeqClient factory=new SeqClient();
		return factory.getSysSequence(getDbName(), seqName);
	}
	public void createSequence(String seqName)throws TxnException{
		// Single quotes are doubled so the name stays inside the SQL string literal.
		String safeName = seqName==null ? null : seqName.replace("'", "''");
		String str="insert into bsequence(sname, svalue, sminvalue, smaxvalue, sincrement) "
			+"values('"+safeName+"', 100000, 100000, 0, 1 )";
		this.executeUpdate(str);
	}
	public String[] getSequences()throws TxnException{
		return getStrings("select sname from bsequence");
	}
	
	//---------------------相对独立的程序块----------------
	public RowsetStatement getPageSqlStmt(String sql0,int startRow,int endRow){
		RowsetStatement stmt = new RowsetStatement(this);
		stmt.setStartRow(startRow);
		stmt.setSqlStmt(sql0);
		return stmt;
	}
	//SQL状态类别23（约束冲突）按重复记录处理
	public TxnException getTxnException(String errName,String message,SQLException cause){
		log.error(cause.getMessage());
		String sqlState=cause.getSQLState();
		if(sqlState!=null){
			// Only the two-character class of the SQL state is compared.
			sqlState = sqlState.substring(0,2);
			if(sqlState.compareTo("23")==0){
				return new TxnDataException("SQL115:增加数据时错误:记录重复",
						"不能写入重复记录",cause);
			}
		}
		return new TxnDataException(errName,message,cause);
	}

}
