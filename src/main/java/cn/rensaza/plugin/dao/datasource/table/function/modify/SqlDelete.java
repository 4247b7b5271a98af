/*
 * Builds and runs delete statements for the configured table. init fixes statement prefixes that
 * end in " where " and decides whether a cascade manager is needed. getSqlClause completes them
 * with the request's where clause and adds any cascade statements from that manager, and
 * executeSql hands the result to the shared batch update. A delete without a real condition is
 * refused before any SQL is built.
 */
package cn.rensaza.plugin.dao.datasource.table.function.modify;

import cn.rensaza.common.component.array.StringArray;
import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.common.dao.aware.DeleteAware;
import cn.rensaza.common.dao.func.SqlStatement;
import cn.rensaza.plugin.dao.datasource.table.function.cascade.CascadeManager;

/**
 * 删除函数
 *
 * 根据配置，删除表中记录
 */
public class SqlDelete extends ModifyFunction implements DeleteAware {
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
   * 记录数统计SQL语句模板
   *
   */
  protected String countStmt = null;
  /**
   * 查询SQL语句模板
   *
   */
  protected String selectStmt = null;
  /**
   * 级联删除管理器
   */
  private CascadeManager cascadeManager = null;


  /*
   *------------------------------------------------------------------
   * 初始化与终止
   *------------------------------------------------------------------
   */

  /**
   * 初始化函数
   *
   * 初始化SQLDelete中需要处理的SQL语句模板
   */
  protected void init(DataBus data) throws TxnException {
    super.init(data);

    // For a table named orders the delete prefix is "delete from orders where ", which is later
    // completed to "delete from orders where id=5".
    deleteStmt = (new StringBuffer()).append(
      "delete from ").append(table.getTableName()).append(" where ").toString();
    countStmt = (new StringBuffer()).append(
      "select count(*) from ").append(table.getTableName()).append(" where ").toString();
    selectStmt = (new StringBuffer()).append(
      "select ").append(table.getColumnString()).append(" from ").append(table.getTableName()).append(" where ").toString();

    //根据配置确定是否需要级联
    if ( table.getForeignKeys() !=null && table.getForeignKeys().length >= 0){
      //存在级联，则生成级联管理器
      cascadeManager = new CascadeManager(this);
    }
  }

  /**
   * 生成删除语句
   *
   * 存在级联管理器时，同时生成级联语句。
   *
   * @param   request 请求数据区
   * @param   data 输入数据区
   * @return  SQL操作语句
   */
  protected SqlStatement getSqlClause(
    TxnContext request, DataBus data) throws TxnException {
    SqlStatement stmt = new SqlStatement();
    String whereClause = getWhereClause(request, data);
    // A null clause or the literal "1=1" would match every row, so both are rejected with SQL114
    // instead of deleting the whole table.
    if (whereClause != null && whereClause.compareTo("1=1") != 0){
      stmt.setCountStmt(new StringBuffer().append(countStmt).append(whereClause).toString());
      // The main delete is added before the cascade statements, so it comes first in this
      // statement's list.
      stmt.addSqlStmt(new StringBuffer().append(deleteStmt).append(whereClause).toString());
      if( cascadeManager != null ){
        //生成级联删除语句
        StringArray cascadeDelete = cascadeManager.createCascadeOperate(
          request, data, whereClause);

        //增加级联删除语句
        stmt.addSqlStmt( cascadeDelete );
      }
    } else {
      //删除动作，规定必须有条件表达式
      throw new TxnDataException("SQL114:没有生成条件子句","删除语句没有定义查询条件");
    }
    return stmt;
  }

  /**
   * 执行修改类数据库操作
   *
   * @param sqlStmts 待执行的SQL语句集数组
   * @return  返回处理的记录条数
   */
  protected int executeSql(SqlStatement[] sqlStmts,
    TxnContext request, DataBus[] inputData, String outputNode)
    throws TxnException {

    // Returns the summed row count of the batch, or -1 when no statements were given.
    return executeUpdate(sqlStmts);
  }
}
