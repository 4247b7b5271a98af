/*
 * Builds a parameter list of the configured database names, using each name as both the key and
 * the shown value.
 */
package cn.rensaza.plugin.dao.datasource.param;

import cn.rensaza.common.context.Recordset;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.common.txn.param.ParamHelp;
import cn.rensaza.plugin.dao.datasource.db.DSConfigurate;
import cn.rensaza.plugin.dao.datasource.db.DSConfigurates;


public class ParamDataSource extends ParamHelp {

  public Recordset getDbList(TxnContext data) {
      DSConfigurate[] dbList = DSConfigurates.getDSConfigurate();
      // When no database is configured, this returns null rather than an empty list.
      if (dbList == null || dbList.length == 0) {
        return null;
      }
      for (int ii = 0; ii < dbList.length; ii++) {
        this.params.addParam(dbList[ii].getDbName(), dbList[ii].getDbName());
      }
      return this.params.getParamList();
  }

}
