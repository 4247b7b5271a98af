/*
 * Creates HSQLDB connection controllers and builds HSQLDB column declarations for DDL. The manager
 * owns one seqData map and passes it to every connection from getConnection, so sequence pools are
 * shared across them. Column codes map much as in the DB2 manager, but code 2 gives bigint, code 3
 * gives decimal with precision and scale, and code 9 gives longvarbinary.
 */
package cn.rensaza.plugin.dao.datasource.connect.hsql;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.dao.ds.source.DBController;
import cn.rensaza.plugin.dao.datasource.db.ConnectSourceImpl;

import java.sql.Connection;
import java.util.HashMap;

/**
 * 用来管理数据源的类
 */
public class HsqlManager extends ConnectSourceImpl
{
	/**
	 * One map per manager, locked and shared by every connection this manager creates.
	 */
	private HashMap seqData = new HashMap();					// 当前序列号

	public void init( ) throws TxnException
	{
		super.init();
	}

	public DBController getConnection( String dbName, Connection conn ) throws TxnException
	{
		HsqlConnection connection = new HsqlConnection( dbName, conn );
		connection.setSeqData(seqData);
		return connection;
	}

	/*
	 * 生成创建新数据库（或表）的字段申明，该DDL对大数据对象（长字符、图象、声音）特殊处理
	 * 方法参数：
	 * 		columnName 字段名
 	 *      dataType 字段属性
 	 *      length 长度
 	 *      fractionLength 小数宽度
 	 *      notNull 是否不能为空
 	 *            true 不能为空
 	 *            false 可以为空
 	 */
	public String getColumnStmt(String columnName, int dataType, int length, int fractionLength, boolean notNull)
	{
        StringBuffer results = new StringBuffer();
        
        // Output is four spaces, the name, two spaces and the type. For example, ("ID", 2, 0, 0,
        // true) gives "    ID  bigint not null".
        results.append( "    " );
		results.append( columnName );
		results.append( "  " );

        // Unknown codes fall back to varchar(length), the same as code 5.
        switch (dataType) {
            case 1:
            	results.append( "integer" );
                break;
            case 2:
            	results.append( "bigint" );
                break;
            case 3:
                results.append( "decimal" );
                results.append( "(" );
                results.append( String.valueOf(length) );
                // Scale is added only when above 0: length 10 with fraction 2 gives decimal(10,
                // 2), and fraction 0 gives decimal(10).
                if( fractionLength > 0 ) {
	                results.append( ", " );
    	            results.append( String.valueOf(fractionLength) );
				}
                results.append( ")" );
                break;
            case 4:
                results.append( "char(" ).append(String.valueOf(length)).append(")");
                break;
            case 5:
                results.append( "varchar" );
                results.append( "(" );
                results.append( String.valueOf(length) );
                results.append( ")" );
                break;
            case 6:
                results.append( "char(8)" );
                break;
            case 7:
                results.append( "char(14)" );
                break;
            case 8:
                results.append( "varchar(32)" );
                break;
            case 9:
                // Code 9 gives longvarbinary here (HSQLDB 2 reads a bare binary as binary(1)), where
                // the DB2 manager uses blob.
                results.append( "longvarbinary" );
                break;
            default:
                results.append( "varchar" );
                results.append( "(" );
                results.append( String.valueOf(length) );
                results.append( ")" );
                break;
        }
        // Only "not null" is ever added; nullable columns get no clause.
        if( notNull ) {
        	results.append( " not null" );
        }
        return results.toString();
	}
}
