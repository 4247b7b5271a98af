/*
 * A table implementation that turns a column's where-condition definition into a DaoWhereColumn
 * item, chosen by its operator name.
 */
package cn.rensaza.plugin.dao.datasource.connect.access;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.dao.iface.DaoWhereColumn;
import cn.rensaza.plugin.dao.datasource.table.TableImpl;
import cn.rensaza.plugin.dao.datasource.table.where.column.BetweenItem;
import cn.rensaza.plugin.dao.datasource.table.where.column.EndLikeItem;
import cn.rensaza.plugin.dao.datasource.table.where.column.EqItem;
import cn.rensaza.plugin.dao.datasource.table.where.column.EqNullItem;
import cn.rensaza.plugin.dao.datasource.table.where.column.GeItem;
import cn.rensaza.plugin.dao.datasource.table.where.column.GtItem;
import cn.rensaza.plugin.dao.datasource.table.where.column.InItem;
import cn.rensaza.plugin.dao.datasource.table.where.column.LeItem;
import cn.rensaza.plugin.dao.datasource.table.where.column.LikeItem;
import cn.rensaza.plugin.dao.datasource.table.where.column.LtItem;
import cn.rensaza.plugin.dao.datasource.table.where.column.NeNullItem;
import cn.rensaza.plugin.dao.datasource.table.where.column.StartLikeItem;
import cn.rensaza.plugin.dao.datasource.table.where.column.access.AccessNeItem;

public class AccessTableImpl extends TableImpl {
	/**
	 * A missing operator, and any name not matched below, is treated as eq.
	 */
	public DaoWhereColumn newWhereColumn(DataBus columnDefine)throws TxnException{
		DaoWhereColumn wc = null;
		String op = columnDefine.getValue("operator");
		if(op==null) op="eq";
		if(op.compareTo("ne")==0){
			// For ne, an empty-flag of "null" selects the null-test item; any other flag, or none,
			// gives the Access-specific not-equal item.
			String flag = columnDefine.getValue("empty-flag");
			if(flag!=null&&flag.compareTo("null")==0){
				wc = new NeNullItem();
			}else{
				wc = new AccessNeItem();
			}
		}else if(op.compareTo("lt")==0){
			wc = new LtItem();
		}else if(op.compareTo("le")==0){
			wc = new LeItem();
		}else if(op.compareTo("gt")==0){
			wc = new GtItem();
		}else if(op.compareTo("ge")==0){
			wc = new GeItem();
		}else if(op.compareTo("between")==0){
			// between, like, start, end and in each map to a single item without reading
			// empty-flag.
			wc = new BetweenItem();
		}else if(op.compareTo("like")==0){
			wc = new LikeItem();
		}else if(op.compareTo("start")==0){
			wc = new StartLikeItem();
		}else if(op.compareTo("end")==0){
			wc = new EndLikeItem();
		}else if(op.compareTo("in")==0){
			wc = new InItem();
		}else{
			// eq follows the same empty-flag rule, choosing either the null test or a plain
			// equality item.
			String flag = columnDefine.getValue("empty-flag");
			if(flag!=null&&flag.compareTo("null")==0){
				wc = new EqNullItem();
			}else{
				wc = new EqItem();
			}
		}
		return wc;
	}
	
}
