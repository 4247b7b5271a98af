/*
 * Holds the SQL built for one input record of a configured function. DaoConfigFunction.execute
 * creates one per record through getSqlClause and hands the whole array to executeSql. Afterwards
 * it offers each one to closeSqlStatement, even after a failure.
 */
package cn.rensaza.common.dao.func;

import cn.rensaza.common.component.array.StringArray;

import java.sql.PreparedStatement;

/**
 * 一次数据库函数调用生成的SQL语句: 语句列表(第一条为主语句)、记录数量语句和预备语句.
 */
public class SqlStatement {

	private StringArray sqlStmt = new StringArray();

	private String countStmt = null;

	private PreparedStatement preparedStmt = null;

	public void addSqlStmt(String sql) {
		sqlStmt.add(sql);
	}

	public void addSqlStmt(StringArray sqls) {
		sqlStmt.add(sqls);
	}

	public StringArray getSqlStmt() {
		return sqlStmt;
	}

	public String getCountStmt() {
		return countStmt;
	}

	public void setCountStmt(String countStmt) {
		this.countStmt = countStmt;
	}

	public PreparedStatement getPreparedStmt() {
		return preparedStmt;
	}

	public void setPreparedStmt(PreparedStatement preparedStmt) {
		this.preparedStmt = preparedStmt;
	}
}
