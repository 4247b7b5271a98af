/*
 * Drives the monitor service of the running web app through HTTP clients that each sign in as
 * their own user. Each test triggers transactions or a slow JSP page, then polls /monitor.service
 * with a txn-code (logtrace, list-thread, list-connection or inefficient-task) and matches the
 * returned text. startSlowPage sends the page request on a separate thread, so the monitor can be
 * asked while that request still holds its connection. ask retries until the expected text
 * appears.
 */
package cn.rensaza.plugin.web.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.rensaza.common.web.WebServer;
import cn.rensaza.common.web.WebServer.Client;

import java.io.File;

import org.junit.Test;

/** Jobs M1-M4 through /monitor.service of the running web app. */
public class MonitorJobsTest {

	/**
	 * Pattern.quote makes the parentheses and asterisk of count(*) literal when QSQL is put inside
	 * the regexes given to matches().
	 */
	private static final String SQL = "select count(*) from information_schema.tables", QSQL = java.util.regex.Pattern.quote(SQL);

	/** The test page /module/test/slow.jsp shown through FreezeMain: one SQL, then it holds its connection ms milliseconds. */
	private static Thread startSlowPage(final Client c, final long ms) {
		Thread t = new Thread() {
			public void run() {
				try {
					assertTrue(c.get("/freeze.main?txn-code=show&path=/module/test&page=slow.jsp&ms=" + ms).text().contains("tables:"));
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		};
		t.start();
		return t;
	}

	/** Asks the monitor until the answers hold expected (logtrace hands each entry over once, so the answers add up). */
	private static String ask(Client c, String txnCode, String expected) throws Exception {
		String answers = "";
		// It tries up to 100 times, 100 ms apart, which is about 10 seconds, and stops as soon as
		// the expected text is present.
		for (int i = 0; i < 100 && !answers.contains(expected); i++) {
			Thread.sleep(100);
			String page = c.get("/monitor.service?txn-code=" + txnCode).text();
			// Logtrace answers are appended because each entry is handed over only once. The other
			// codes keep only the latest page.
			answers = txnCode.equals("logtrace") ? answers + page : page;
		}
		return answers;
	}

	@Test
	public void m1LogtraceGivesTheTracedTransactionsOnce() throws Exception {
		Client c = WebServer.signIn("qian", null);
		c.get("/txn900201.do");
		// The statement is not valid SQL, so the traced entry for 900202 carries the error code
		// SQL121 that the pattern below requires.
		c.post("/txn900202.do", "input-data:ds-name=default&input-data:sql-data=create tabel x");
		Thread.sleep(300);
		String first = ask(c, "logtrace", "'900202', 'create table', 'console', 'qian', '");
		assertTrue(first, first.contains("new parent.LogData('900201', 'table list', 'console', 'qian', '"));
		// The pattern requires a 20-digit field after the user, then SQL121, a non-empty message
		// and two numbers.
		assertTrue(first, first.matches("(?s).*'900202', 'create table', 'console', 'qian', '\\d{20}', 'SQL121', '[^']+', \\d+, \\d+\\).*"));
		assertTrue(first, first.contains("window.parent.showLogger(logData);"));
		c.get("/txn900301.do");
		c.get("/txn900201.do");
		String next = ask(c, "logtrace", "'900201'");
		// Splitting on the marker gives one part more than there are entries, so 1 means that only
		// the second 900201 came back after the first poll drained the log.
		assertEquals(next, 1, next.split("new parent.LogData").length - 1);
		assertFalse(next, next.contains("900202") || next.contains("900301"));
	}

	@Test
	public void m2ListThreadShowsARunningRequest() throws Exception {
		Client c = WebServer.signIn("sun", null);
		// Holding the connection for 1500 ms keeps the request listed while list-thread is polled.
		Thread slow = startSlowPage(c, 1500);
		String page = ask(c, "list-thread", SQL);
		slow.join();
		assertTrue(page, page.matches("(?s).*<td>/freeze.main</td>\\s*<td>show</td><td>cn.rensaza.plugin.web.servlet.ShowPage</td>"
				+ "<td>\\d+</td><td>\\d+</td><td>\\[default\\] sql ==&gt; " + QSQL + "</td>.*"));
		assertTrue(page, page.contains("<td>/monitor.service</td>\n<td>list-thread</td>"));
	}

	@Test
	public void m3ListConnectionShowsAnOpenConnection() throws Exception {
		Client c = WebServer.signIn("li", null);
		Thread slow = startSlowPage(c, 1500);
		String page = ask(c, "list-connection", SQL);
		assertTrue(page, page.matches("(?s).*<td>default</td><td>[^<]+</td><td>/freeze.main</td>\\s*<td>show</td>.*<td>" + QSQL + "</td>.*"));
		slow.join();
		// Once the slow page has ended, its connection is no longer listed with the SQL.
		assertFalse(c.get("/monitor.service?txn-code=list-connection").text().contains(SQL));
	}

	@Test
	public void m4InefficientTaskShowsTheSlowActions() throws Exception {
		// Deleting the warn log lets the inefficient-task list start empty, as the next assert
		// expects.
		new File("target/resource/trace/log.warn.html").delete();
		Client c = WebServer.signIn("zhao", null);
		assertEquals("", c.get("/monitor.service?txn-code=inefficient-task").text());
		c.get("/txn900201.do");
		// The 1200 ms hold makes the page show up with a duration of four or more digits, while
		// the quick 900201 request is not listed.
		startSlowPage(c, 1200).join();
		String page = c.get("/monitor.service?txn-code=inefficient-task").text();
		assertTrue(page, page.matches("(?s).*<td>/freeze.main</td><td>show</td><td>cn.rensaza.plugin.web.servlet.ShowPage</td><td>zhao</td>"
				+ "<td>\\d{4,}</td><td>" + QSQL + "</td></tr>.*"));
		assertFalse(page, page.contains("900201"));
	}
}
