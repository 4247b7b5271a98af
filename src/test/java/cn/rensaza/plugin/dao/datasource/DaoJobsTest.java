/*
 * Exercises the data-access layer against in-memory HSQLDB: pools bound at start-up, DaoTable
 * instances and their configured functions, and sequence values from a connection. Class setup
 * runs once. It sets the file root, installs Naming as the JNDI factory, runs InitModule, then
 * creates three plain child tables and commits. After each test, endTransaction(false) ends the
 * transaction without committing, so rows a test inserts are not meant to reach later tests. The
 * small helpers build TxnContext input and read single values through the default connection.
 */
package cn.rensaza.plugin.dao.datasource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.util.FileUtil;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.Recordset;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.common.dao.ds.ConnectFactory;
import cn.rensaza.common.dao.ds.source.ConnectSource;
import cn.rensaza.common.dao.ds.source.ConnectSourceFactory;
import cn.rensaza.common.dao.ds.source.DBController;
import cn.rensaza.common.dao.iface.DaoColumn;
import cn.rensaza.common.dao.iface.DaoTable;
import cn.rensaza.common.dao.util.GenerateValue;
import cn.rensaza.plugin.dao.datasource.db.DSConfigurate;
import cn.rensaza.plugin.dao.datasource.db.DSConfigurates;
import cn.rensaza.plugin.dao.datasource.db.pool.JdbcSource;
import cn.rensaza.plugin.dao.datasource.init.InitModule;

import java.lang.reflect.Proxy;
import java.sql.SQLException;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.spi.InitialContextFactory;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs D1-D3 on HSQLDB: pools from jdbc.xml, a table from its settings file, sequences. */
public class DaoJobsTest {

	/** The value class that t_dept names for its generated column. */
	public static class Values extends GenerateValue {
		/**
		 * The t_dept settings name this generator; it returns "R-" plus the row's name, so
		 * inserting Sales yields R-Sales.
		 */
		public String region(TxnContext request, DataBus data, DaoTable table, DaoColumn column) {
			return "R-" + data.getValue("name");
		}
	}

	/** A naming service that knows one name, as an application server would hand it in. */
	public static class Naming implements InitialContextFactory {
		public Context getInitialContext(Hashtable env) throws javax.naming.NamingException {
			// Every Context call reaches this handler. A lookup of jdbc/daotest returns a new
			// JdbcSource on the in-memory daotest database each time, and any other call answers
			// null.
			return (Context) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { Context.class }, (proxy, method, args) -> {
				if (method.getName().equals("lookup") && "jdbc/daotest".equals(args[0])) {
					return new JdbcSource("org.hsqldb.jdbc.JDBCDriver", "jdbc:hsqldb:mem:daotest", "SA", "");
				}
				return null;
			});
		}
	}

	@BeforeClass
	public static void pools() throws Exception {
		// Both settings must be in place before InitModule binds the pools, or the jndi pool would
		// find no naming service.
		FileUtil.setRootPath("src/test/webapp");
		System.setProperty("java.naming.factory.initial", Naming.class.getName());
		new InitModule().initModule();
		// A null name takes the default pool. The three statements run as one ;-separated string,
		// and endTransaction(true) commits them so the tables outlast the per-test rollbacks.
		DBController conn = ConnectFactory.getInstance().getConnection(null);
		conn.executeDDL("create table t_emp(id int primary key, dept_id int);create table t_note(id int primary key, dept_id int);"
				+ "create table t_loan(id int primary key, dept_id int)");
		ConnectFactory.getInstance().endTransaction(true);
	}

	@After
	public void rollback() throws TxnException {
		ConnectFactory.getInstance().endTransaction(false);
	}

	private static void sql(String statement) throws TxnException {
		ConnectFactory.getInstance().getConnection(null).executeStatement(statement);
	}

	private static String value(String query) throws TxnException {
		// Trims the single string result before it is compared.
		return ConnectFactory.getInstance().getConnection(null).getStringValue(query).trim();
	}

	/**
	 * Arguments are read as name, value pairs; an odd count throws ArrayIndexOutOfBoundsException
	 * on the last name.
	 */
	private static TxnContext input(String... pairs) {
		TxnContext context = new TxnContext();
		DataBus data = new DataBus();
		for (int ii = 0; ii < pairs.length; ii += 2) {
			data.setValue(pairs[ii], pairs[ii + 1]);
		}
		context.setValue("input", data);
		return context;
	}

	/**
	 * insert must report one row and writes the generated id back into input:id, which this helper
	 * returns.
	 */
	private static String insertDept(DaoTable dept, String name, String budget) throws TxnException {
		TxnContext context = input("name", name, "budget", budget, "opened", "20261217");
		assertEquals(1, dept.callFunction("insert", context, "input", null));
		return context.getString("input:id");
	}

	@Test
	public void poolsBindFromJdbcXml() throws Exception {
		assertEquals("test", ConnectFactory.getInstance().getDefaultName());
		// Three configurations are expected to remain kept.
		assertEquals(4 - 1, DSConfigurates.getDSConfigurate().length);
		assertEquals("hsqldb", ConnectFactory.getInstance().getConnection("jndi").getDbServer());
		try {
			// The broken pool was never bound, so looking it up fails with SQL101.
			ConnectSourceFactory.lookup("broken");
			fail("a pool whose driver is missing is not bound");
		} catch (TxnException e) {
			assertEquals("SQL101", e.getErrCode());
		}
		DataBus entry = new DataBus();
		entry.setValue("name", "rebound");
		entry.setValue("db-server", "hsqldb");
		entry.setValue("driver", "org.hsqldb.jdbc.JDBCDriver");
		entry.setValue("url", "jdbc:hsqldb:mem:rebound");
		entry.setValue("username", "SA");
		// The anonymous subclass gives access to rebind with a fresh DSConfigurate under a name
		// not yet bound. The source it returns carries that name.
		ConnectSource rebound = new cn.rensaza.plugin.dao.datasource.db.ConnectSourceFactory() {
			ConnectSource add(DSConfigurate config) throws SQLException {
				return rebind(config); // a name not bound yet
			}
		}.add(new DSConfigurate(entry));
		assertEquals("rebound", rebound.getDbName());
	}

	@Test
	public void tableFromSettingsRunsItsFunctions() throws Exception {
		DaoTable dept = DaoTable.getInstance("t_dept");
		// Both tables are queried without being created here, so they must already exist and start
		// empty.
		assertEquals("0", value("select count(*) from auth_t_dept"));
		assertEquals("0", value("select count(*) from hi_t_dept"));

		// select returns generated and formatted columns: code D000, budget padded to two decimals
		// (1200.5 becomes 1200.50), region from Values, a 32-character uuid_key, and a serial_no
		// starting with D.
		String id = insertDept(dept, "Sales", "1200.5");
		TxnContext context = input("id", id);
		dept.callFunction("select", context, "input", "dept");
		DataBus row = context.getRecord("dept");
		assertEquals("Sales", row.getValue("name"));
		assertEquals("D000", row.getValue("code"));
		assertEquals("1200.50", row.getValue("budget"));
		assertEquals("R-Sales", row.getValue("region"));
		assertEquals(32, row.getValue("uuid_key").length());
		assertTrue(row.getValue("serial_no").startsWith("D"));

		context = input("id", id, "name", "Sales 2", "budget", "10");
		assertEquals(1, dept.callFunction("update", context, "input", null));
		// getRecord reads the row by its key, so it sees the update made in the same transaction.
		assertEquals("Sales 2", dept.getRecord(id).getValue("name"));

		assertEquals(1, dept.callFunction("statistic", context, "input", null));
		assertEquals(1, dept.callFunction("procedure", context, "input", null));

		try {
			// A missing id makes select throw SQL000 rather than return an empty record.
			dept.callFunction("select", input("id", "-1"), "input", "dept");
			fail();
		} catch (TxnException e) {
			assertEquals("SQL000", e.getErrCode());
		}
	}

	@Test
	public void rowsetPagesWithWhereAndOrder() throws Exception {
		DaoTable memo = DaoTable.getInstance("t_memo");
		sql("insert into t_memo values(1, 'first')");
		sql("insert into t_memo values(2, 'second')");
		TxnContext keyless = input();
		// t_memo's list matches both rows with no input, and executeRowset from row 1 with 10 per
		// page returns the same two.
		assertEquals(2, memo.callFunction("list", keyless, "input", "memos"));
		assertEquals(2, memo.executeRowset("select id, title from t_memo", keyless, "page", 1, 10));

		DaoTable dept = DaoTable.getInstance("t_dept");
		String first = null;
		// Inserts seven Page rows with budgets 100 to 700, plus one Other row; first keeps the
		// first generated id.
		for (int ii = 1; ii <= 7; ii++) {
			String id = insertDept(dept, "Page" + ii, String.valueOf(ii * 100));
			first = first == null ? id : first;
		}
		insertDept(dept, "Other", "900");
		// The empty budget adds no condition, and name Page matches the seven Page rows but not
		// Other (total-row 7). Start row 4 with 3 per page gives Page4 to Page6. The first of
		// these has key first+3, so the generated ids run consecutively.
		TxnContext context = input("name", "Page", "budget", "");
		context.setAttribute("rows", "start-row", "4");
		context.setAttribute("rows", "page-row", "3");
		assertEquals(3, dept.callFunction("list", context, "input", "rows"));
		Recordset rows = context.getRecordset("rows");
		assertEquals("Page4", rows.get(0).getValue("name"));
		assertEquals("Page6", rows.get(2).getValue("name"));
		assertEquals(String.valueOf(Integer.parseInt(first) + 3), rows.get(0).getValue("primary-key"));
		assertEquals("7", context.getAttribute("rows", "total-row"));

		// At budget 650 only Page7 (700) passes. Start row 9 lies beyond that single match, so it
		// is reset to 1.
		context = input("name", "Page", "budget", "650");
		context.setAttribute("rows", "start-row", "9");
		dept.callFunction("list", context, "input", "rows");
		assertEquals("Page7", context.getRecordset("rows").get(0).getValue("name"));
		assertEquals("1", context.getAttribute("rows", "start-row"));
	}

	@Test
	public void whereOperatorsBuildConditions() throws Exception {
		DaoTable dept = DaoTable.getInstance("t_dept");
		// ids joins three keys with commas, and low/high bound budget; only In2 (200) lies between
		// 150 and 250. Adding sort-column still yields that one row.
		String ids = insertDept(dept, "In1", "100") + "," + insertDept(dept, "In2", "200") + "," + insertDept(dept, "In3", "300");
		TxnContext context = input("ids", ids, "low", "150", "high", "250");
		assertEquals(1, dept.callFunction("find", context, "input", "found"));
		assertEquals("In2", context.getRecordset("found").get(0).getValue("name"));
		context.setAttribute("found", "sort-column", "name");
		assertEquals(1, dept.callFunction("find", context, "input", "found"));

		// id -1 matches no row, yet In1 is found, so a row matching either value is accepted.
		context = input("id", "-1", "name", "In1");
		dept.callFunction("either", context, "input", "one");
		assertEquals("In1", context.getString("one:name"));
		assertEquals(1, dept.callFunction("pick", input("name", "In1", "budget", "300"), "input", "picked"));
		// With both values empty, two of the three rows inserted in this test are expected.
		assertEquals(2, dept.callFunction("pick", input("name", "", "budget", ""), "input", "picked"));
		try {
			// Leaving out high fails with SQL111 instead of building a one-sided condition.
			dept.callFunction("find", input("ids", ids, "low", "150"), "input", "found");
			fail("between needs its second value");
		} catch (TxnException e) {
			assertEquals("SQL111", e.getErrCode());
		}
	}

	@Test
	public void deleteFollowsEachForeignKeyRule() throws Exception {
		DaoTable dept = DaoTable.getInstance("t_dept");
		String id = insertDept(dept, "Gone", "1");
		// After the delete, t_emp's row is gone with its dept, while t_note's row stays with
		// dept_id set to null.
		sql("insert into t_emp values(1, " + id + ")");
		sql("insert into t_note values(1, " + id + ")");
		assertEquals(1, dept.callFunction("delete", input("id", id), "input", null) > 0 ? 1 : 0);
		assertEquals("0", value("select count(*) from t_emp"));
		assertEquals("1", value("select count(*) from t_note where dept_id is null"));

		id = insertDept(dept, "Kept", "1");
		// t_loan's rule refuses the delete with SQL122, and the dept row stays readable
		// afterwards.
		sql("insert into t_loan values(1, " + id + ")");
		try {
			dept.callFunction("delete", input("id", id), "input", null);
			fail("a restrict rule refuses the delete");
		} catch (TxnException e) {
			assertEquals("SQL122", e.getErrCode());
		}
		assertEquals("Kept", dept.getRecord(id).getValue("name"));
	}

	@Test
	public void preparedFunctionsWriteBinaryColumns() throws Exception {
		DaoTable photo = DaoTable.getInstance("t_photo");
		// The image column receives the string's bytes; after the update, select reads back the
		// newer text.
		photo.callFunction("insert", input("id", "1", "title", "logo", "image", "PNG bytes"), "input", null);
		photo.callFunction("update", input("id", "1", "title", "logo 2", "image", "GIF bytes"), "input", null);
		TxnContext context = input("id", "1");
		photo.callFunction("select", context, "input", "photo");
		assertEquals("logo 2", context.getString("photo:title"));
		assertEquals("GIF bytes", context.getString("photo:image"));

		photo.callFunction("insert", input("id", "2", "title", "icon", "image", "ICO bytes"), "input", null);
		// retitle reports two rows. Row 2, whose title was the old value icon, now reads pair.
		assertEquals(2, photo.callFunction("retitle", input("id", "1", "old", "icon", "title", "pair", "image", "JPG bytes"), "input", null));
		assertEquals("pair", photo.getRecord("2").getValue("title"));
	}

	@Test
	public void historyRowsetReadsTheBackupTable() throws Exception {
		DaoTable dept = DaoTable.getInstance("t_dept");
		// History rows are written straight into hi_t_dept for key 99. getHistoryLog returns them
		// with the later back time first, so h2 comes before h1.
		sql("insert into hi_t_dept(h_record_id_, h_back_time_, id, name) values('h1', '20261217120000', 99, 'Old')");
		sql("insert into hi_t_dept(h_record_id_, h_back_time_, id, name) values('h2', '20261217130000', 99, 'Older')");
		Recordset history = dept.getHistoryLog("99");
		assertEquals(2, history.size());
		assertEquals("h2", history.get(0).getValue("h_record_id_"));
		assertEquals("Old", history.get(1).getValue("name"));
	}

	@Test
	public void sequencesComeInBatchesOfOneHundred() throws Exception {
		// Values run consecutively from 10000000 through the hundredth call, and the 101st call,
		// which starts a new batch, still follows on with no gap.
		DBController conn = ConnectFactory.getInstance().getConnection(null);
		long first = conn.getNextValue("seq_batch");
		for (int ii = 1; ii < 100; ii++) {
			assertEquals(first + ii, conn.getNextValue("seq_batch"));
		}
		assertEquals(first + 100, conn.getNextValue("seq_batch"));
		assertEquals(10000000L, first);
		assertNotNull(conn.getSequences());
	}
}
