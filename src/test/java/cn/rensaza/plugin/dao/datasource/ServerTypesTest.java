package cn.rensaza.plugin.dao.datasource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.util.FileUtil;
import cn.rensaza.common.component.xml.XmlParser;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.Recordset;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.common.dao.ds.ConnectFactory;
import cn.rensaza.common.dao.ds.source.ConnectSource;
import cn.rensaza.common.dao.ds.source.ConnectSourceFactory;
import cn.rensaza.common.dao.ds.source.DBController;
import cn.rensaza.common.dao.iface.DaoTable;
import cn.rensaza.plugin.dao.datasource.db.DSConfigurate;
import cn.rensaza.plugin.dao.datasource.db.DSConfigurates;
import cn.rensaza.plugin.dao.datasource.param.ParamSequence;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;
import org.junit.runners.Parameterized.Parameters;

/**
 * Jobs D6 and D3 for each server type: its manager binds a pool and creates t_item with its column statements,
 * its connection class pages, maps error codes and hands out sequence values. oracle, db2, sqlserver and sybase
 * run on HSQLDB in that server's mode (stand-in); mysql and other need the servers that .ci/databases starts.
 */
@RunWith(Parameterized.class)
public class ServerTypesTest {

	private static final String HSQL = "org.hsqldb.jdbc.JDBCDriver";

	/** server type, connection class, driver, url, user and password, code of a duplicate key, its vendor code */
	private static final Object[][] SERVERS = {
			{ "hsqldb", "Hsql", HSQL, "jdbc:hsqldb:mem:d6hsql", "SA", "", "SQL115", -104 },
			{ "oracle", "Oracle", HSQL, "jdbc:hsqldb:mem:d6ora;sql.syntax_ora=true", "SA", "", "SQL121", 1 },
			{ "db2", "DB2", HSQL, "jdbc:hsqldb:mem:d6db2;sql.syntax_db2=true", "SA", "", "SQL121", -803 },
			{ "sqlserver", "SQLServer", HSQL, "jdbc:hsqldb:mem:d6mss;sql.syntax_mss=true", "SA", "", "SQL121", 2627 },
			{ "sybase", "Sybase", HSQL, "jdbc:hsqldb:mem:d6syb;sql.syntax_mss=true", "SA", "", "SQL121", 548 },
			{ "access", "Access", "net.ucanaccess.jdbc.UcanaccessDriver", "jdbc:ucanaccess://", "", "", "SQL115", -104 },
			{ "mysql", "MySQL", "org.mariadb.jdbc.Driver", "jdbc:mariadb://localhost:3306/rensaza?connectTimeout=3000",
					"rensaza", "rensaza", "SQL115", 1062 },
			{ "other", "Other", "org.postgresql.Driver", "jdbc:postgresql://localhost:5432/rensaza?connectTimeout=3",
					"rensaza", "rensaza", "SQL121", 0 } };

	/** the server types whose sequences are the database's own; the others use bsequence through SeqServer */
	private static final Set NATIVE = new HashSet(Arrays.asList("hsqldb", "oracle", "db2"));

	/** the pools bound: those whose server answered */
	private static final Set bound = new HashSet();

	private final Object[] server;

	public ServerTypesTest(String type, Object[] server) {
		this.server = server;
	}

	@Parameters(name = "{0}")
	public static Object[][] servers() {
		Object[][] result = new Object[SERVERS.length][];
		for (int ii = 0; ii < SERVERS.length; ii++) {
			result[ii] = new Object[] { SERVERS[ii][0], SERVERS[ii] };
		}
		return result;
	}

	@BeforeClass
	public static void pools() throws Exception {
		FileUtil.setRootPath("src/main/webapp");
		SERVERS[5][3] = "jdbc:ucanaccess://" + Files.createTempDirectory("d6") + "/d6.accdb;newDatabaseVersion=V2010";
		for (int ii = 0; ii < SERVERS.length; ii++) {
			Object[] s = SERVERS[ii];
			try {
				Class.forName((String) s[2]);
				Connection conn = DriverManager.getConnection((String) s[3], (String) s[4], (String) s[5]);
				Statement stmt = conn.createStatement();
				for (String table : new String[] { "t_item", "bsequence" }) {
					try {
						stmt.execute("drop table " + table);
					} catch (SQLException e) {
						// not there yet
					}
				}
				// the table SeqServer reads, with that manager's column statements, made before the pool starts
				// (UCanAccess drops every open connection on DDL that comes over 2 s after the file last changed)
				if (!NATIVE.contains(s[0])) {
					ConnectSource m = (ConnectSource) Class.forName(
							"cn.rensaza.plugin.dao.datasource.connect." + ((String) s[1]).toLowerCase() + "." + s[1] + "Manager").newInstance();
					stmt.execute("create table bsequence(" + m.getColumnStmt("sname", 5, 40, 0, true) + "," + m.getColumnStmt("svalue", 2, 0, 0, false)
							+ "," + m.getColumnStmt("sminvalue", 2, 0, 0, false) + "," + m.getColumnStmt("smaxvalue", 2, 0, 0, false) + ","
							+ m.getColumnStmt("sincrement", 1, 0, 0, false) + ", primary key(sname))");
				}
				conn.close();
			} catch (SQLException e) {
				continue;
			}
			DataBus entry = new DataBus();
			String[] keys = { "name", "db-server", "driver", "url", "username", "password" };
			Object[] values = { s[0], s[0], s[2], s[3], s[4], s[5] };
			for (int jj = 0; jj < keys.length; jj++) {
				entry.setValue(keys[jj], (String) values[jj]);
			}
			DSConfigurates.addDSConfigurate(new DSConfigurate(entry));
			bound.add(s[0]);
		}
		ConnectSourceFactory.getInstance().init();
		String catalog = new String(Files.readAllBytes(Paths.get("stubs/db/catalog.sql")), "UTF-8");
		// HSQLDB refuses the ORDER and NO CACHE of their createSequence: the sequences are made here
		catalog += ";create sequence seq_item start with 100000;create sequence seq_batch start with 100000";
		ConnectFactory.getInstance().getConnection("oracle").executeDDL(catalog);
		ConnectFactory.getInstance().getConnection("db2").executeDDL(catalog);
		ConnectFactory.getInstance().endTransaction(true);
	}

	@After
	public void rollback() throws TxnException {
		ConnectFactory.getInstance().endTransaction(false);
	}

	private static TxnContext input(String... pairs) {
		TxnContext context = new TxnContext();
		DataBus data = new DataBus();
		for (int ii = 0; ii < pairs.length; ii += 2) {
			data.setValue(pairs[ii], pairs[ii + 1]);
		}
		context.setValue("input", data);
		return context;
	}

	@Test
	public void dialectRunsTableRowsetErrorsAndSequences() throws Exception {
		String type = (String) server[0];
		assertTrue(type + " server is not reachable (README: Database servers)", bound.contains(type));
		ConnectSource pool = ConnectSourceFactory.lookup(type);
		assertEquals(type, pool.getDbServer());
		DBController conn = ConnectFactory.getInstance().getConnection(type);
		assertEquals(server[1] + "Connection", conn.getClass().getSimpleName());
		if (!NATIVE.contains(type)) {
			conn.createSequence("seq_item");
			conn.createSequence("seq_batch");
			conn.commit();
		}

		// D6: the table, insert, page 2 of a rowset, select and delete
		DaoTable item = pool.createDaoTableObject(XmlParser.parserXmlFile("/WEB-INF/classes/config/table/t_item.xml"));
		String[] ids = new String[5];
		for (int ii = 0; ii < ids.length; ii++) {
			TxnContext context = input("name", "Item" + ii, "price", "12.5", "opened", "20261217");
			assertEquals(1, item.callFunction("insert", context, "input", null));
			ids[ii] = context.getString("input:id");
		}
		TxnContext context = input();
		context.setAttribute("rows", "start-row", "3");
		context.setAttribute("rows", "page-row", "2");
		if (!type.equals("db2")) { // HSQLDB has no rownumber() over(order by ...): DB2's page statement cannot run there
			assertEquals(2, item.callFunction("list", context, "input", "rows"));
			Recordset rows = context.getRecordset("rows");
			assertEquals("Item2", rows.get(0).getValue("name"));
			assertEquals(ids[3], rows.get(1).getValue("id"));
			assertEquals("5", context.getAttribute("rows", "total-row"));
			if (!Arrays.asList("sybase", "access", "other").contains(type)) { // these page by skipping rows alone
				ResultSet page = conn.executeRowset(conn.getStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY), "select id from t_item", 3, 2);
				assertTrue(page.next());
				assertFalse("rows 3 and 4 only", page.next());
			}
		}
		context = input("id", ids[1]);
		item.callFunction("select", context, "input", "item");
		assertEquals("D000", context.getString("item:code"));
		assertTrue(item.callFunction("delete", input("id", ids[1]), "input", null) > 0);
		assertEquals("4", conn.getStringValue("select count(*) from t_item").trim());

		// D3 and D5: batches of 100 and the sequence list
		long first = conn.getNextValue("seq_batch");
		for (int ii = 1; ii < 100; ii++) {
			assertEquals(first + ii, conn.getNextValue("seq_batch"));
		}
		long next = conn.getNextValue("seq_batch"); // db2 reads nextval once per row of sysibm.syssequences
		assertTrue(next >= first + 100 && next % 100 == 0);
		assertEquals(10000000L, first);
		TxnContext ask = input("database", type);
		ask.setValue("input-data", ask.getRecord("input"));
		assertTrue(new ParamSequence().getSequenceList(ask).toString().contains("code=seq_batch"));

		// error codes: the dialect's own duplicate key code, then a real duplicate on this server
		int vendor = ((Integer) server[7]).intValue();
		String code = conn.getTxnException("SQL121:修改数据时错误", "", new SQLException("duplicate", "23000", vendor)).getErrCode();
		assertEquals(vendor == 0 ? "SQL121" : "SQL115", code);
		try {
			conn.executeUpdate("insert into t_item(id, name) values(" + ids[0] + ", 'again')");
			fail("a duplicate key is refused");
		} catch (TxnException e) {
			assertEquals(server[6], e.getErrCode());
		}
	}
}
