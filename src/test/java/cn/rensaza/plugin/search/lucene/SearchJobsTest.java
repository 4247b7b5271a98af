/*
 * Exercises an IndexHTML search engine whose indexes live in a JUnit temporary folder. A shared
 * index of six pages is built once before the tests. It is queried through search, which packs
 * query, start page, page size and scope into the "input" record of a TxnContext and reads back
 * the "output" record. uids turns the result rows into a string of uids for comparison. One test
 * builds its own index to look up, update, rescope and delete a single page by uid. The tests only
 * read the shared index after setup, so the order they run in does not matter.
 */
package cn.rensaza.plugin.search.lucene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.search.SearchEngine;
import cn.rensaza.common.component.search.SearchNode;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.Recordset;
import cn.rensaza.common.context.TxnContext;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Jobs S1 (index a page, look it up, update, rescope, delete) and S2 (search, paged, by scope). */
public class SearchJobsTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	/** 5 pages with "lucene": a1-a3 in scope "a", b1-b2 in scope "ab"; n1 without scope or the word */
	private static SearchEngine shared;

	private static SearchEngine engine(String dir) throws TxnException {
		SearchEngine engine = new IndexHTML();
		// The path is "file:" plus an absolute directory under the temporary root, so "shared" and
		// "s1/index" are kept in separate directories.
		engine.setPath("file:" + new File(tmp.getRoot(), dir));
		return engine;
	}

	private static void add(SearchEngine engine, String uid, String topic, String scope, String body) throws TxnException {
		SearchNode page = engine.newNode();
		page.setUid(uid);
		page.setTopic(topic);
		page.setScope(scope);
		// The body is wrapped as a minimal HTML page whose title is the topic. The lookup test
		// expects the stored summary to be the text of the body.
		page.setContent("<html><head><title>" + topic + "</title></head><body><p>" + body + "</p></body></html>");
		engine.insertIndex(page);
	}

	@BeforeClass
	public static void index() throws TxnException {
		shared = engine("shared");
		for (String uid : new String[] { "a1", "b1", "a2", "b2", "a3" }) {
			add(shared, uid, "page " + uid, uid.startsWith("a") ? "a" : "ab", "lucene text " + uid);
		}
		// n1 has a null scope and lacks "lucene". Only the "lucene OR other" query finds it, which
		// brings that total to 6.
		add(shared, "n1", "other", null, "nothing here");
	}

	/**
	 * Null arguments are still passed to the engine, which is how pagingStaysWithinBounds checks
	 * the defaults for a missing start page and page size.
	 */
	private static DataBus search(String query, String startPage, String pageRow, String scope) throws TxnException {
		TxnContext request = new TxnContext();
		DataBus input = new DataBus();
		input.setValue("query-string", query);
		input.setValue("start-page", startPage);
		input.setValue("page-row", pageRow);
		input.setValue("scope-key1", scope);
		request.setValue("input", input);
		shared.search(request, "input", "output");
		return request.getRecord("output");
	}

	/**
	 * The uids are joined with spaces and the last one is trimmed. An empty result gives "".
	 */
	private static String uids(DataBus output) throws TxnException {
		StringBuffer uids = new StringBuffer();
		Recordset rows = output.getRecordset("result");
		for (int ii = 0; ii < rows.size(); ii++) {
			uids.append(rows.get(ii).getValue("uid")).append(' ');
		}
		return uids.toString().trim();
	}

	@Test
	public void indexesLooksUpUpdatesRescopesAndDeletes() throws Exception {
		SearchEngine engine = engine("s1/index");
		add(engine, "p1", "First", "news", "one");
		add(engine, "p2", "检索", "news", "全文检索的第二页");
		add(engine, "p3", "Third", null, "three");

		SearchNode found = engine.lookupIndex("p2");
		assertEquals("检索", found.getTopic());
		assertEquals("全文检索的第二页", found.getSummary());
		assertEquals("news", found.getScope());

		found.setTopic("Second");
		found.setContent("<html><head><title>Second</title></head><body>second page</body></html>");
		// The page is replaced under the same uid, and the summary now comes from the new body,
		// "second page".
		engine.updateIndex(found);
		found = engine.lookupIndex("p2");
		assertEquals("Second", found.getTopic());
		assertEquals("second page", found.getSummary());

		// Only the scope changes; the next asserts check that the topic stays "Second".
		engine.updateScope("p2", "archive");
		found = engine.lookupIndex("p2");
		assertEquals("archive", found.getScope());
		assertEquals("Second", found.getTopic());

		engine.deleteIndex("p2");
		// A lookup of a deleted uid throws a TxnException with code 104201 rather than returning
		// null.
		try {
			engine.lookupIndex("p2");
			fail("p2 was deleted");
		} catch (TxnException e) {
			assertEquals("104201", e.getErrCode());
		}
		assertEquals("First", engine.lookupIndex("p1").getTopic());
	}

	@Test
	public void searchesPagedWithinScope() throws Exception {
		// Scope "a" matches a1 to a3. Three hits at 2 per page make 2 pages, so page 2 holds only
		// the third hit.
		DataBus output = search("lucene", "2", "2", "a");
		assertEquals("3", output.getValue("total-row"));
		assertEquals("2", output.getValue("total-page"));
		assertEquals("2", output.getValue("start-page"));
		assertEquals("lucene", output.getValue("query-string"));
		Recordset rows = output.getRecordset("result");
		assertEquals(1, rows.size());
		assertEquals("a", rows.get(0).getValue("scope"));
		assertEquals("lucene text " + rows.get(0).getValue("uid"), rows.get(0).getValue("summary"));
	}

	@Test
	public void pagingStaysWithinBounds() throws Exception {
		// Start page 9 is past the end. Five hits at 2 per page make 3 pages, so start-page is
		// pulled back to 3, and that page holds 1 row.
		DataBus output = search("lucene", "9", "2", null);
		assertEquals("5", output.getValue("total-row"));
		assertEquals("3", output.getValue("start-page"));
		assertEquals(1, output.getRecordset("result").size());

		// A start page that is not a number falls back to 1, and a page size of 0 is raised to 1,
		// so the 5 hits make 5 pages.
		output = search("lucene", "x", "0", null);
		assertEquals("1", output.getValue("start-page"));
		assertEquals("1", output.getValue("page-row"));
		assertEquals("5", output.getValue("total-page"));
		assertEquals(1, output.getRecordset("result").size());

		// A page size of 500 is capped at 100, and all 5 hits fit on one page.
		output = search("lucene", null, "500", null);
		assertEquals("100", output.getValue("page-row"));
		assertEquals(5, output.getRecordset("result").size());

		// With no hits the page size falls back to 10, and the result recordset is empty but
		// present.
		output = search("nowhere", null, null, null);
		assertEquals("0", output.getValue("total-row"));
		assertEquals("10", output.getValue("page-row"));
		assertEquals(0, output.getRecordset("result").size());
	}

	@Test
	public void scopeMatchesWholeValuesOnly() throws Exception {
		// The results are sorted first because the test does not fix the order of hits. Scope "ab"
		// returns only b1 and b2. Scope "b" returns nothing, so a scope must match the whole
		// value.
		assertEquals("b1 b2", sorted(uids(search("lucene", null, null, "ab"))));
		assertEquals("0", search("lucene", null, null, "b").getValue("total-row"));
		// An empty scope applies no filter, so all six pages are counted.
		assertEquals("6", search("lucene OR other", null, null, "").getValue("total-row"));
	}

	private static String sorted(String uids) {
		String[] list = uids.split(" ");
		java.util.Arrays.sort(list);
		return String.join(" ", list);
	}
}
