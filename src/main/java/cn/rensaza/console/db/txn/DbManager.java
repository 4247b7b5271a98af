/*
 * Serves console transactions that inspect and change database schemas: listing each configured
 * data source with its tables, running DDL, describing one table, and adding or changing a column.
 * Each public method reads its input record from the context and gets a DBController for the named
 * source from ConnectFactory. It then writes its results back into the context. loadTableDefine
 * fills the "table", "column" and "index" nodes through three private loaders, while addColumn and
 * updateColumn share modifyColumn, which builds one alter-table statement from the input fields.
 */
package cn.rensaza.console.db.txn;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.Recordset;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.common.dao.ds.ConnectFactory;
import cn.rensaza.common.dao.ds.source.DBController;
import cn.rensaza.common.dao.meta.TableColumn;
import cn.rensaza.common.dao.meta.TableIndex;
import cn.rensaza.common.dao.meta.TableMetaData;
import cn.rensaza.common.txn.TxnService;
import cn.rensaza.plugin.dao.datasource.db.DSConfigurate;
import cn.rensaza.plugin.dao.datasource.db.DSConfigurates;

public class DbManager extends TxnService {

	protected void prepare(TxnContext managerContext)	throws TxnException {
	}
	
	/**
	 * For each data source this adds a header row that holds only the source name under
	 * table-name. Next comes a create-table entry row, then one row per table; these last rows are
	 * tagged with ds-name. Returns without writing any output when no data source is configured.
	 */
	public void loadTableList(TxnContext managerContext)throws TxnException{
		DSConfigurate[] dbList = DSConfigurates.getDSConfigurate();
		if(dbList==null || dbList.length==0){
			return;
		}
		Recordset tableList = new Recordset();
		managerContext.setValue(outputNode,tableList);
		for(int ii=0;ii<dbList.length;ii++){
			DataBus table = new DataBus();
			tableList.add(table);
			String dbName = dbList[ii].getDbName();
			table.setValue("table-name",dbName);
			table = new DataBus();
			tableList.add(table);
			table.setValue("ds-name",dbName);
			table.setValue("table-name","创建数据表");
			// A failed connection is logged and skipped, so that source still keeps its header and
			// create-table rows, and the loop moves on to the next source.
			try{
				DBController conn = ConnectFactory.getInstance().getConnection(dbName);
				String[] tables=conn.getTables(null);
				if(tables!=null){
					for(int jj=0;jj<tables.length;jj++){
						table = new DataBus();
						tableList.add(table);
						table.setValue("ds-name",dbName);
						table.setValue("table-name",tables[jj]);
					}
				}
			}catch(TxnException e){
				log.error("取数据库["+dbName+"]连接时错误",e);
			}
		}
		
	}
	
	/**
	 * Runs the submitted DDL text and stores the string returned by executeDDL back into sql-data,
	 * in place of the input.
	 */
	public void createTable(TxnContext managerContext)throws TxnException{
		DataBus inputData = managerContext.getRecord(inputNode);
		String dbName = inputData.getValue("ds-name");
		String sqlData = inputData.getValue("sql-data");
		DBController conn = ConnectFactory.getInstance().getConnection(dbName);
		sqlData = conn.executeDDL(sqlData);
		inputData.setValue("sql-data",sqlData);
	}	

	public void loadTableDefine(TxnContext managerContext)throws TxnException{
		DataBus inputData = managerContext.getRecord(inputNode);
		String dbName = inputData.getValue("ds-name");
		String tableName = inputData.getValue("table-name");
		// Drops a schema prefix, so "dbo.orders" becomes "orders"; a dot in first position (ptr 0)
		// is kept.
		int ptr = tableName.indexOf('.');
		if(ptr>0) tableName = tableName.substring(ptr+1);
		log.info("从数据库["+dbName+"]中获取表["+tableName+"]的基本信息");
		DBController conn = ConnectFactory.getInstance().getConnection(dbName);
		TableMetaData meta = conn.getTableMetaData(tableName);
		loadTableInfo(managerContext,meta);
		loadTableColumn(managerContext,meta);
		loadTableIndex(managerContext,meta);
	}
	/**
	 * Page and row counts are stored as strings; the primary-key fields are written only when the
	 * table has a named primary key.
	 */
	private void loadTableInfo(TxnContext managerContext,TableMetaData meta)throws TxnException{
		DataBus table = new DataBus();
		managerContext.setValue("table",table);
		table.setValue("table-name",meta.getTableName());
		table.setValue("pages",String.valueOf(meta.getPages()));
		table.setValue("rows",String.valueOf(meta.getRows()));
		String primaryName = meta.getPrimaryKeyName();
		if(primaryName!=null){
			table.setValue("primary-name",primaryName);
			table.setValue("primary-column",meta.getPrimaryKeyString());
		}
	}
	private void loadTableColumn(TxnContext managerContext,TableMetaData meta)throws TxnException{
		TableColumn[] columnList = meta.getColumns();
		// With no column array, no "column" node is set.
		if(columnList==null) return;
		Recordset columns = new Recordset();
		managerContext.setValue("column",columns);
		for(int i=0;i<columnList.length;i++){
			String dataType = columnList[i].getDataType();
			// A decimal with no fraction digits is reported as long; e.g. decimal(12,0) gives type
			// long, size 12 and no fraction entry.
			if(dataType.compareTo("decimal")==0&&
					columnList[i].getFractionLength()<=0){
				dataType="long";
			}
			DataBus column = new DataBus();
			columns.add(column);
			column.setValue("name",columnList[i].getColumnName());
			column.setValue("type",dataType);
			column.setValue("size",String.valueOf(columnList[i].getColumnLength()));
			if(columnList[i].getFractionLength()>0){
				column.setValue("fraction",String.valueOf(columnList[i].getFractionLength()));
			}
			// not-null is the inverse of nullable and is always written, unlike fraction and
			// primary-key, which appear only when set.
			if(columnList[i].getNullable()){
				column.setValue("not-null","false");
			}else{
				column.setValue("not-null","true");
			}
			if(columnList[i].isPrimaryKey()){
				column.setValue("primary-key","true");
			}
		}
	}
	private void loadTableIndex(TxnContext managerContext,TableMetaData meta)throws TxnException{
		TableIndex[] indexList = meta.getTableIndexes();
		if(indexList==null) return;
		Recordset indexes = new Recordset();
		managerContext.setValue("index",indexes);
		for(int i=0;i<indexList.length;i++){
			DataBus index = new DataBus();
			indexes.add(index);
			index.setValue("name",indexList[i].getIndexName());
			index.setValue("type",indexList[i].getIndexType());
			index.setValue("unique",String.valueOf(indexList[i].isUnique()));
			index.setValue("column",indexList[i].getColumnString());
		}
	}
	public void addColumn(TxnContext managerContext)throws TxnException{
		modifyColumn("add",managerContext);
	}

	public void updateColumn(TxnContext managerContext)throws TxnException{
		modifyColumn("modify",managerContext);
	}

	/**
	 * For example, table "dbo.orders" with name age, type decimal, size 10, fraction 2, not-null
	 * true and cmd "add" yields "alter table orders add age decimal(10, 2) not null".
	 */
	private void modifyColumn(String cmd, TxnContext managerContext)throws TxnException{
		DataBus inputData = managerContext.getRecord("input-data");
		String dbName = inputData.getValue("ds-name");
		String tableName = inputData.getValue("table-name");
		int ptr = tableName.indexOf('.');
		if(ptr>0) tableName = tableName.substring(ptr+1);
		DBController conn = ConnectFactory.getInstance().getConnection(dbName);
		// On hsqldb a change uses "alter column" instead of "modify", which also leaves out the
		// null clause below.
		if(cmd.compareTo("modify")==0&&
			conn.getDbServer().compareTo("hsqldb")==0){
			cmd = "alter column";
		}
		DataBus column = managerContext.getRecord(inputNode);
		StringBuffer sql = new StringBuffer();
		sql.append("alter table ");
		sql.append(tableName);
		sql.append(" ");
		sql.append(cmd);
		sql.append(" ");
		sql.append(column.getValue("name"));
		sql.append(" ");
		sql.append(column.getValue("type"));
		int size;
		// A missing or non-numeric size counts as -1, so no length part is written; the fraction
		// is read only inside a positive size.
		try{
			size = Integer.parseInt(column.getValue("size"));
		}catch(Throwable ex){
			size = -1;
		}
		if(size>0){
			sql.append("(");
			sql.append(size);
			try{
				size = Integer.parseInt(column.getValue("fraction"));
			}catch(Throwable ex){
				size = -1;
			}
			if(size>0){
				sql.append(", ");
				sql.append(size);
			}
			sql.append(")");
		}
		String nullFlag = column.getValue("not-null");
		// hsqldb's alter column takes the data type alone
		if(cmd.compareTo("alter column")==0){
		}else if(nullFlag!=null&&nullFlag.compareTo("true")==0){
			sql.append(" not null");
		}else{
			sql.append(" null");
		}
		conn.executeStatement(sql.toString());
	}

}
