/*
 * Drives the running web app over HTTP with WebServer clients. Each test signs in as a different
 * user and checks fragments of the returned pages for error prompts, the SQL console, parameter
 * lists and a multipart upload. assertHas fails on the first missing fragment and reports it
 * together with the page.
 */
package cn.rensaza.common.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.rensaza.common.web.WebServer.Client;
import cn.rensaza.common.web.util.ActionUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/** Jobs C1, D4, D5 and W5 through the transaction channel of the running web app. */
public class TxnJobsTest {

	private static void assertHas(String page, String... parts) {
		for (String part : parts) {
			assertTrue(part + " in " + page, page.contains(part));
		}
	}

	@Test
	public void c1ErrorsShowThePromptPage() throws Exception {
		// Without signing in, the request gets WEB001. A signed-in user calling an unknown code
		// gets WEB002, and a misspelt create statement gets SQL121.
		assertHas(new Client().get("/txn900201.do").text(), "error <b>WEB001");
		Client c = WebServer.signIn("zhou", null);
		assertHas(c.get("/txn999999.do").text(), "error <b>WEB002");
		assertHas(c.post("/txn900202.do", "input-data:ds-name=default&input-data:sql-data=create tabel x").text(), "error <b>SQL121");
	}

	@Test
	public void d4ConsoleCreatesShowsAndChangesATable() throws Exception {
		Client c = WebServer.signIn("wu", null);
		// The reply must echo the index statement followed by a semicolon.
		assertHas(c.post("/txn900202.do", "input-data:ds-name=default&input-data:sql-data="
				+ "create table t_console(id int primary key, name varchar(10));create index idx_console on t_console(name)").text(),
				"create index idx_console on t_console(name);");
		// The table list names the new table with its public schema.
		assertHas(c.get("/txn900201.do").text(), "input-data:table-name=public.t_console");
		String table = "input-data:ds-name=default&input-data:table-name=public.t_console";
		assertHas(c.post("/txn900203.do", table).text(), "<td>id</td><td>int</td>", "(id)", "<td>idx_console</td>");
		// 900204 adds the column note and 900205 changes name to varchar(40); each reply must show
		// the resulting column row.
		assertHas(c.post("/txn900204.do", table + "&input-data:name=note&input-data:type=varchar&input-data:size=20").text(),
				"<td>note</td><td>varchar</td><td>20</td>");
		assertHas(c.post("/txn900205.do", table + "&input-data:name=name&input-data:type=varchar&input-data:size=40").text(),
				"<td>name</td><td>varchar</td><td>40</td>");
	}

	@Test
	public void d5ParameterListsOfDatasourcesAndSequences() throws Exception {
		Client c = WebServer.signIn("zheng", null);
		assertHas(c.get("/txn900301.do").text(), "<td>default</td><td>default</td>");
		// The sequence is created through the console so that 900302 lists it.
		c.post("/txn900202.do", "input-data:ds-name=default&input-data:sql-data=create sequence seq_param");
		assertHas(c.post("/txn900302.do", "input-data:database=default").text(), "<td>seq_param</td><td>seq_param</td>");
	}

	@Test
	public void w5UploadSavesTheFileAndPassesTheFields() throws Exception {
		Client c = WebServer.signIn("feng", null);
		// The body has three parts separated by boundary B: two text fields and one file whose
		// filename carries a Windows path. The page must show only data.txt as the file name.
		String body = "--B\r\nContent-Disposition: form-data; name=\"input-data:title\"\r\n\r\nreport\r\n"
				+ "--B\r\nContent-Disposition: form-data; name=\"input-data:note\"\r\n\r\nQ4\r\n"
				+ "--B\r\nContent-Disposition: form-data; name=\"file\"; filename=\"C:\\\\docs\\\\data.txt\"\r\nContent-Type: text/plain\r\n\r\nline 1\r\n--B--\r\n";
		String page = c.send("/txn900401.do", "multipart/form-data; boundary=B", body.getBytes("UTF-8")).text();
		assertHas(page, "title=report", "note=Q4", "<td>file</td><td>data.txt</td>");
		Matcher saved = Pattern.compile("<td>data.txt</td><td>([^<]+)</td>").matcher(page);
		assertTrue(saved.find());
		File file = new File(saved.group(1));
		// The saved file must sit directly in target/upload and hold the part's body without the
		// trailing CRLF.
		assertEquals(new File("target/upload").getAbsolutePath(), file.getParent());
		assertEquals("line 1", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
	}

	@Test
	public void actionCodesAreNormalised() {
		// Bare, prefixed, path and query forms all reduce to 100.
		for (String action : new String[] { "100", "txn100", "/txn100.do", "txn100.do?x=1" }) {
			assertEquals("100", ActionUtil.getTxnCode(action));
		}
		assertEquals(null, ActionUtil.getTxnCode(null));
	}
}
