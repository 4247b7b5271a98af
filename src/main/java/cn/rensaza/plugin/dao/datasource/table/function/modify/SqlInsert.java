/*
 * Builds one insert statement per call for the configured table. init settles the column list once
 * and freezes the "insert into ... values(" prefix. getSqlClause appends one formatted value per
 * column in that same order, and executeSql runs the result through the shared batch update.
 */
package cn.rensaza.plugin.dao.datasource.table.function.modify;

import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.common.dao.aware.InsertAware;
import cn.rensaza.common.dao.func.SqlStatement;
import cn.rensaza.common.dao.iface.DaoColumn;

/**
 * 数据库增加函数
 *
 * 根据函数配置，修改数据库
 */
public class SqlInsert extends ModifyFunction implements InsertAware {
  /*
  *------------------------------------------------------------------
  * 实例变量定义
  *------------------------------------------------------------------
  */
  /**
   * 插入SQL语句模板
   *
   */
  protected String insertItemList = null;

  /**
   * 插入的字段属性列表
   */
  protected DaoColumn[] insertColumns = null;

  /*
  *------------------------------------------------------------------
  * 初始化与终止
  *------------------------------------------------------------------
  */

  /**
   * 初始化函数
   *
   * 根据配置，初始化函数内部使用的字段静态数据
   */
  protected void init(DataBus data) throws TxnException {
    super.init(data);

    //配置中如果指定了待插入的字段列表，则使用配置字段列表
    if( columnList == null ){
      insertColumns = table.getColumns().toArray();
    } else {
      insertColumns = new DaoColumn[columnList.length];
      for( int ii = 0 ; ii < columnList.length ; ii ++ ){
        insertColumns[ii] = columnList[ii].getColumnInfo();
        if( insertColumns[ii] == null ) {
          throw new TxnDataException("SQL203:函数配置字段没有找到",
            (new StringBuffer()).append("在[").append(getFuncName()).append("]语句中配置的字段[").append(columnList[ii].getColumnName()).append("]不存在").toString());
        }
      }
    }

    //生成插入语句模板
    StringBuffer str = new StringBuffer();
    str.append("insert into ");
    str.append(table.getTableName()).append("( ");

    // Column names are joined with ", ", so for columns id and name the prefix becomes "insert
    // into T( id, name) values(".
    for( int ii = 0 ; ii < insertColumns.length ; ii++ ){
      if( ii > 0 ){
        str.append(", ");
      }
      str.append(insertColumns[ii].getColumnName());
    }
    str.append(") values(");
    insertItemList = str.toString();

  }

  /**
   * 通过DAO中配置的信息，生成插入语句
   *
   * @param request 请求区起始指针
   * @param data 输入数据区
   * @return 返回SQL操作语句
   */
  protected SqlStatement getSqlClause(
    TxnContext request, DataBus data) throws TxnException {
    SqlStatement stmt = new SqlStatement();

    StringBuffer result = new StringBuffer(insertItemList);
    // Values are read in the index order of insertColumns, which matches the name list frozen in
    // the prefix.
    for( int ii = 0 ; ii < insertColumns.length ; ii++ ){
      DaoColumn column = insertColumns[ii];
      String value = column.getItemValue(request, data);
      if( ii != 0 ){
        result.append(", ");
      }
      // A missing value becomes the SQL literal null, while others go through the column's
      // formatValue. With id 7 and no name, the tail is "<formatted 7>, null )".
      if ( value == null ) {
        result.append("null");
      } else {
        result.append(column.formatValue(value));
      }
    }

    result.append(" )");
    stmt.addSqlStmt(result.toString());
    return stmt;
  }

  protected int executeSql(SqlStatement[] sqlStmts,
    TxnContext request, DataBus[] inputData, String outputNode)
    throws TxnException {

    return executeUpdate(sqlStmts);
  }
}
