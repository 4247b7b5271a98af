/*
 * Checks DataBus and TxnContext behaviour: colon paths, record and recordset access, the error
 * code for missing values, form arrays spread over rows, node attributes, and how TxnException
 * parses its error code. assertMissing expects error 100103 from the typed getter for the named
 * kind.
 */
package cn.rensaza.common.context;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnException;

import org.junit.Test;

/** The DataBus rules the parsers, the DAO and the web channel rest on. */
public class DataBusTest {

	private static void assertMissing(DataBus data, String kind, String path) {
		try {
			if (kind.equals("string")) {
				data.getString(path);
			} else if (kind.equals("record")) {
				data.getRecord(path);
			} else {
				data.getRecordset(path);
			}
			// fail throws an AssertionError, which is not a TxnException, so it escapes the catch.
			fail(kind + " " + path + " must be missing");
		} catch (TxnException e) {
			assertEquals("100103", e.getErrCode());
		}
	}

	@Test
	public void pathsReachIntoRecordsAndFirstRows() throws Exception {
		DataBus data = new DataBus();
		DataBus jdbc = new DataBus();
		data.setValue("jdbc", jdbc);
		DataBus first = new DataBus();
		first.setValue("name", "d1");
		jdbc.addRecord("database", first);
		DataBus second = new DataBus();
		second.setValue("name", "d2");
		jdbc.addRecord("database", second);

		// A path through a recordset resolves against its first row, so jdbc:database:name gives
		// d1, not d2.
		assertEquals("d1", data.getString("jdbc:database:name"));
		assertSame(first, data.getRecord("jdbc:database"));
		assertEquals(2, data.getRecordset("jdbc:database").size());
		assertEquals("d2", data.getRecordset("jdbc:database").get(1).getValue("name"));
		// getValue returns null for a key that holds rows, while getRecord and getRecordset reach
		// them.
		assertNull(data.getValue("jdbc:database"));
		// A single nested record also reads as a recordset of one row.
		assertEquals(1, data.getRecordset("jdbc").size());

		assertNull(data.getValue("none"));
		assertMissing(data, "string", "jdbc:none");
		// jdbc holds a record, not a string, so getString reports it as missing.
		assertMissing(data, "string", "jdbc");
		assertMissing(data, "record", "jdbc:database:name");
		assertMissing(data, "recordset", "none:database");
	}

	@Test
	public void addAppendsAndSetReplaces() throws Exception {
		DataBus data = new DataBus();
		Recordset rows = new Recordset();
		data.addRecord("rows", rows);
		DataBus row = new DataBus();
		rows.add(row);
		row.setValue("n", "1");
		assertEquals("1", data.getString("rows:n"));

		Recordset more = new Recordset();
		more.add(new DataBus());
		data.addRecord("rows", more);
		assertEquals(2, data.getRecordset("rows").size());
		// addRecord appends the rows of more after the existing ones and keeps the first row
		// object.
		assertSame(row, data.getRecordset("rows").toArray()[0]);

		// setValue replaces the rows with text, so the recordset is gone.
		data.setValue("rows", "text");
		assertMissing(data, "recordset", "rows");
		data.setValue("count", " 12");
		// getInt trims, so " 12" parses as 12, while "x" fails with the same missing code.
		assertEquals(12, data.getInt("count"));
		data.setValue("count", "x");
		try {
			data.getInt("count");
			fail();
		} catch (TxnException e) {
			assertEquals("100103", e.getErrCode());
		}
	}

	@Test
	public void formValuesFillOneRowEach() throws Exception {
		TxnContext context = new TxnContext();
		// Array element i goes to row i: database fills rows 0 and 1, and table fills only row 0.
		context.put("input-data", "database", new String[] { "db1", "db2" });
		context.put("input-data", "table", new String[] { "t1" });
		assertEquals("db1", context.getString("input-data:database"));
		assertEquals("t1", context.getRecord("input-data").getValue("table"));
		assertEquals("db2", context.getRecordset("input-data").get(1).getValue("database"));
	}

	@Test
	public void nodeAttributesOutliveNewValues() {
		TxnContext context = new TxnContext();
		assertEquals(1, Attribute.getStartRow(context, "rows"));
		assertEquals(0, Attribute.getTotalRow(context, "rows"));
		Attribute.setStartRow(context, "rows", 21);
		context.setAttribute("rows", "page-row", "x");
		context.put("rows", new Recordset());
		// The start row set earlier survives both an attribute write and a new value for the node.
		assertEquals(21, Attribute.getStartRow(context, "rows"));
		// With page-row set to x, the supplied default 10 comes back.
		assertEquals(10, Attribute.getPageRow(context, "rows", 10));
		assertNull(context.getAttribute("other", "start-row"));
	}

	@Test
	public void errorCodeIsTheTextBeforeTheFirstColon() {
		// The code SQL115 is the text before the first colon, and t_user is appended in
		// parentheses. addMessage adds a new line inside them.
		TxnException e = new TxnDataException("SQL115:增加数据时错误:记录重复", "t_user");
		assertEquals("SQL115", e.getErrCode());
		e.addMessage("insert into t_user");
		assertEquals("SQL115:增加数据时错误:记录重复(t_user\ninsert into t_user)", e.getMessage());
	}
}
