/*
 * Turns a record's primary-key columns into one key string. It also copies those columns into an
 * input DataBus, blanking them when there is no record.
 */
package cn.rensaza.plugin.dao.datasource.table;

import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.dao.iface.DaoPrimaryKey;

public class PrimaryKeyImpl extends DaoPrimaryKey {
    public String getKeyValue(DataBus record) {
    if (columnList.length < 1)
      return null;
    // A single-column key returns the raw value, which may be null. Keys with more columns read
    // values by Java name but label them by column name. Example: columns id and seq holding 5 and
    // null give "id=5&seq=".
    if (columnList.length == 1)
      return record.getValue(columnList[0].getJavaName());
    StringBuffer keyValue = new StringBuffer(128);
    for (int ii = 0; ii < columnList.length; ii++) {
      String value = record.getValue(columnList[ii].getJavaName());
      if (value == null)
        value = "";
      if (ii > 0)
        keyValue.append("&");
      keyValue.append(columnList[ii].getColumnName());
      keyValue.append("=");
      keyValue.append(value);
    }
    return keyValue.toString();
  }
  
  public void setKeyValue2InputNode(DataBus record, DataBus inputData) {
	if (record == null) {
	  for (int ii = 0; ii < columnList.length; ii++) {
		inputData.setValue(columnList[ii].getColumnName(), "");
	  }
	}
	else {
	  for (int ii = 0; ii < columnList.length; ii++) {
		// Unlike getKeyValue, this looks up the record by column name, not by Java name.
		String val = record.getValue(columnList[ii].getColumnName());
		if (val == null) val = "";
		inputData.setValue(columnList[ii].getColumnName(), val);
	  }
	}
  }
}
