/*
 * Builds the SQL condition that joins this table to its foreign table. It also copies a record's
 * foreign-key values into an input DataBus and returns them as one key string.
 */
package cn.rensaza.plugin.dao.datasource.table;

import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.dao.iface.DaoForeignKey;

public class ForeignKeyImpl extends DaoForeignKey {
	public String getRefrenceLink(){
		StringBuffer result = new StringBuffer();
		// If the foreign table has a default filter, it comes first, followed by " and ". Example:
		// table emp, foreignName d and one reference dept_id to id give "emp.dept_id = d.id".
		if (getForeignTable().getDefaultFilter() != null){
			result.append(getForeignTable().getDefaultFilter());
			result.append(" and ");
		}
	    for (int ii=0;ii<references.length;ii++){
			if (ii>0) result.append(" and ");
			result.append(table.getTableName());
			result.append(".");
			result.append(references[ii].getColumnName());
			result.append(" = ");
			result.append(foreignName);
			result.append(".");
			result.append(references[ii].getForeignColumn());
	    }
		return result.toString();
	}
	public String setKeyValue2InputNode(DataBus record, DataBus inputData)
	{
	  // With no record, each foreign column is set to "999999999999". It is set both under its own
	  // name and under foreignName joined to it with "-". The key string returned is then empty.
	  if (record == null)
	  {
	    for (int ii = 0; ii < references.length; ii++) {
	      inputData.setValue(this.references[ii].getForeignColumn(),
	                         "999999999999");
	      inputData.setValue(this.foreignName + "-" +
	                         this.references[ii].getForeignColumn(),
	                         "999999999999");
	    }
	    return "";
	  }

	  StringBuffer selectedForeignKey = new StringBuffer();
	  for (int ii = 0; ii < references.length; ii++)
	  {
	    String val = record.getValue(references[ii].getColumnName());
	    // A missing value is copied as an empty string rather than skipped.
	    if (val == null) val = "";
	    inputData.setValue(references[ii].getForeignColumn(), val);
	    inputData.setValue(foreignName + "-" +
	                       references[ii].getForeignColumn(), val);
	    // Example: one reference with value 7 returns "7". Two references, id 7 and type A, return
	    // "id=7&type=A".
	    if (references.length == 1)
	      selectedForeignKey.append(val);
	    else if (ii == 0) {
	      selectedForeignKey.append(references[ii].getForeignColumn());
	      selectedForeignKey.append("=");
	      selectedForeignKey.append(val);
	    }
	    else {
	      selectedForeignKey.append("&");
	      selectedForeignKey.append(references[ii].getForeignColumn());
	      selectedForeignKey.append("=");
	      selectedForeignKey.append(val);
	    }
	  }
	  return selectedForeignKey.toString();
	}
}
