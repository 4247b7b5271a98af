/*
 * An ordered ArrayList of DataBus records; toArray returns them as a typed array.
 */
package cn.rensaza.common.context;

import java.util.ArrayList;

/**
 * 记录集: 按顺序保存的一组记录.
 */
public class Recordset extends ArrayList<DataBus> {

	private static final long serialVersionUID = 1L;

	public DataBus[] toArray() {
		return toArray(new DataBus[size()]);
	}
}
