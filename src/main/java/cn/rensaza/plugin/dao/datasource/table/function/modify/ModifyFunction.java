/*
 * Serves as the shared base for insert, update and delete functions. It runs the statements of all
 * given SqlStatement objects as one batch on the table's connection and sums the affected row
 * counts.
 */
package cn.rensaza.plugin.dao.datasource.table.function.modify;

import cn.rensaza.common.component.array.StringArray;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.dao.ds.source.DBController;
import cn.rensaza.common.dao.func.SqlStatement;
import cn.rensaza.common.dao.iface.DaoConfigFunction;

/**
 * 修改类数据库函数
 *
 */
public abstract class ModifyFunction extends DaoConfigFunction {
  /*
  *------------------------------------------------------------------
  * 工具方法定义
  *------------------------------------------------------------------
  */
  /**
   * 执行修改类数据库操作
   *
   * 通用方法，用于处理增加、删除、修改操作
   *
   * @param sqlStmts 待执行的SQL语句集数组
   * @return  返回处理的记录条数，没有语句时返回-1
   */
  protected int executeUpdate(SqlStatement[] sqlStmts)
    throws TxnException {

    int rc = 0;
    if( sqlStmts != null && sqlStmts.length >= 1 ){
      StringArray sqls = new StringArray();
      for(int ii = 0; ii < sqlStmts.length; ii++){
        sqls.add(sqlStmts[ii].getSqlStmt());
      }

      DBController conn = table.getConnection();
      int[] num = conn.executeBatch(sqls.toArray());
      for(int ii = 0; ii < num.length; ii++){
        // Negative entries are skipped, so {3, -2, 1} gives 4. An empty result array gives 0,
        // while null or zero statements give -1.
        if( num[ii]>=0 ) rc += num[ii];
      }
    } else {
      rc = -1;
    }

    return rc;
  }

}
