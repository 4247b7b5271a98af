/*
 * Builds one update statement per call for the configured table and runs it through the shared
 * batch update. init fixes the columns to write with the same rule as inserts: all table columns,
 * unless a column list is configured, in which case each entry must resolve. getSqlClause then
 * assigns every one of those columns, using null where the request has no value, and requires a
 * real where clause.
 */
package cn.rensaza.plugin.dao.datasource.table.function.modify;

import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.common.dao.aware.UpdateAware;
import cn.rensaza.common.dao.func.SqlStatement;
import cn.rensaza.common.dao.iface.DaoColumn;

/**
 * 数据库修改函数
 *
 * 根据函数配置，修改数据库
 */
public class SqlUpdate extends ModifyFunction implements UpdateAware {
  /*
  *------------------------------------------------------------------
  * 实例变量定义
  *------------------------------------------------------------------
  */
  /**
   * 删除SQL语句模板
   *
   */
  protected String deleteStmt = null;

  /**
   * 查询SQL语句模板
   *
   */
  protected String selectStmt = null;

  /**
   * 修改的字段属性列表
   */
  protected DaoColumn[] updateColumns = null;

  /*
  *------------------------------------------------------------------
  * 初始化和终止
  *------------------------------------------------------------------
  */

  /**
   * 初始化函数
   *
   * 初始化SQLUpdate中需要处理的SQL语句模板
   */
  protected void init(DataBus data) throws TxnException {
    super.init(data);

    // These prefixes end in " where " so that a clause can be appended directly.
    deleteStmt = (new StringBuffer()).append("delete from ").append(table.getTableName()).append(" where ").toString();
    selectStmt = (new StringBuffer()).append("select ").append(table.getColumnString()).append(" from ").append(table.getTableName()).append(" where ").toString();

    //配置中如果指定了待修改的字段列表，则使用配置字段列表
    if( columnList == null ){
      updateColumns = table.getColumns().toArray();
    } else {
      updateColumns = new DaoColumn[columnList.length];
      for( int ii = 0 ; ii < columnList.length ; ii ++ ){
        updateColumns[ii] = columnList[ii].getColumnInfo();
        // The first configured column that does not resolve stops init with SQL203, naming the
        // function and the column.
        if( updateColumns[ii] == null ) {
          throw new TxnDataException("SQL203:函数配置字段没有找到",
            (new StringBuffer()).append("在[").append(getFuncName()).append("]语句中配置的字段[").append(columnList[ii].getColumnName()).append("]不存在").toString());
        }
      }
    }

  }

  /**
   * 通过配置信息，生成修改语句
   *
   * @param request 请求区头指针
   * @param data 输入数据区
   * @return 返回SQL操作语句
   */
  protected SqlStatement getSqlClause(TxnContext request,
    DataBus data) throws TxnException {
    SqlStatement stmt = new SqlStatement();

    StringBuffer result = new StringBuffer("update ");
    result.append(table.getTableName());
    result.append(" set ");

    String whereClause = getWhereClause(request, data);
    // The condition is checked before any column is written. A null clause or "1=1" would touch
    // every row, so either one throws SQL114.
    if (whereClause == null || whereClause.compareTo("1=1") == 0){
      throw new TxnDataException("SQL114:没有生成条件子句","修改语句没有定义查询条件");
    }

    for( int ii = 0 ; ii < updateColumns.length ; ii++ ){
      DaoColumn column = updateColumns[ii];
      String columnName = column.getColumnName();
      String value = column.getItemValue(request, data);
      if( ii != 0 ){
        result.append(", ");
      }
      result.append(columnName);
      result.append(" = ");
      // For columns a and b, values "x" and none, and clause id=5, the result is "update T set a =
      // <formatted x>, b = null where id=5". Every listed column is assigned, so an absent value
      // clears that column.
      if (value != null){
        result.append(column.formatValue( value ));
      } else {
        result.append("null");
      }

    }

    result.append(" where ");
    result.append(whereClause);

    stmt.addSqlStmt( result.toString() );

    return stmt;
  }

  protected int executeSql(SqlStatement[] sqlStmts,
    TxnContext request, DataBus[] inputData, String outputNode)
    throws TxnException {

    return executeUpdate(sqlStmts);
  }
}
