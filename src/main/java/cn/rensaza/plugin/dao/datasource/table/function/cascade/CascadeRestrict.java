/*
 * Blocks a delete while the foreign table still holds matching rows, by counting them with a
 * select and throwing instead of producing SQL. The count prefix is fixed at construction, and
 * each check appends the current where clause before running it.
 */
package cn.rensaza.plugin.dao.datasource.table.function.cascade;

import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.common.dao.iface.DaoConfigFunction;
import cn.rensaza.common.dao.iface.DaoForeignKey;
import cn.rensaza.common.dao.iface.DaoTable;

/**
 * 级联限制函数
 * 删除之前先判断是否有数据
 */
public class CascadeRestrict extends CascadeOperate{

  /**
   * 构造函数
   *
   */
  public CascadeRestrict(
    DaoConfigFunction function, DaoForeignKey foreignKey
  ) throws TxnException {
     super(function, foreignKey);
     // The prefix ends in " where " so the clause built later can be appended directly, giving for
     // example "select count(*) as rec_number from child where pid=5".
     cascadeStmt = new StringBuffer().append(
          "select count(*) as rec_number from ").append(
          foreignKey.getForeignName()).append(
          " where ").toString();
  }
  /**
   * 生成级联查询语句
   *
   * @param   context   请求上下文
   * @param   inputData   输入数据区
   * @return  级联语句
   */
  public String prepareCascadeOperate(TxnContext context,
    DataBus inputData) throws TxnException {

    String resultNode = "RESRICT_CASCADE_PREQUERY_RESULT";
    StringBuffer selectStmt = new StringBuffer();
    selectStmt.append(cascadeStmt);
    selectStmt.append(whereFactory.getWhereClause(context, inputData));

    DaoTable table = foreignKey.getTable();
    table.executeSelect(
      selectStmt.toString(), context, resultNode);

    // The count is read from the record that the select wrote under resultNode, and any count
    // above zero aborts the delete with SQL122.
    int number = context.getRecord(resultNode).getInt("rec_number");
    if (number > 0){
      throw new TxnDataException("SQL122:级联删除时错误",
        new StringBuffer().append("关联类型为RESTRICT的关联表").append(
          foreignKey.getForeignName()).append("中有相应记录，限制删除").toString());
    }
    // Clearing the record keeps a stale count from reaching the next check that reuses the same
    // node name.
    context.getRecord(resultNode).clear();

    // Returns null rather than a statement, because the restriction acts only through the check
    // above.
    return null;
  }
}
