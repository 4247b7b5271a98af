/*
 * Reads one order file through each parser the factory offers and requires the same DataBus shape
 * from every one. It then writes a DataBus back to XML by a DTD with XmlDriver and parses the
 * result again. That round trip includes a signature DTD whose check must reject altered or
 * unsigned text. Finally it reads a DTD's structure directly. FileUtil's root is set once before
 * any test, and the DTD names such as /xml/order.dtd are looked up with that root in place.
 */
package cn.rensaza.plugin.common.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.util.FileUtil;
import cn.rensaza.common.component.xml.dtd.DtdDocument;
import cn.rensaza.common.component.xml.dtd.Element;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.Recordset;
import cn.rensaza.plugin.common.dtd.DtdParser;
import cn.rensaza.plugin.common.xml.parser.XmlFastParser;
import cn.rensaza.plugin.common.xml.parser.XmlParserFactory;

import java.util.HashMap;

import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs X1-X3: XML into a DataBus, a DataBus back into XML by its DTD, a DTD file read. */
public class XmlJobsTest {

	/**
	 * Relative to the directory the tests run in, not to the FileUtil root.
	 */
	private static final String ORDER = "src/test/resources/xml/order.xml";

	@BeforeClass
	public static void webRoot() {
		FileUtil.setRootPath("src/main/webapp");
	}

	/**
	 * An empty note element reads as "" while a missing qty reads as null, so the two cases stay
	 * distinct. The repeated item becomes a two-row recordset in which attributes (id, kind) sit
	 * beside child values (name, qty). "item:name" reads the first row.
	 */
	private static void assertOrder(DataBus data) throws TxnException {
		assertEquals("订单", data.getValue("title"));
		assertEquals("", data.getValue("note"));
		Recordset items = data.getRecordset("item");
		assertEquals(2, items.size());
		assertEquals("1", items.get(0).getValue("id"));
		assertEquals("pen", items.get(0).getValue("name"));
		assertEquals("2", items.get(0).getValue("qty"));
		assertEquals("used", data.getRecordset("item").get(1).getValue("kind"));
		assertEquals("pen", data.getString("item:name"));
		assertNull(items.get(1).getValue("qty"));
	}

	@Test
	public void parsesXmlThroughEachParser() throws Exception {
		// The same file is read with no DTD, with the order DTD, and through XmlFastParser on raw
		// bytes, and all three must give the same shape.
		assertOrder(XmlParserFactory.parserXmlFile(ORDER, null));
		assertOrder(XmlParserFactory.parserXmlFile(ORDER, "/xml/order.dtd"));
		DataBus fast = new DataBus();
		new XmlFastParser().parser(FileUtil.readFile(FileUtil.getResourceAsStream(ORDER)), fast, new HashMap());
		assertOrder(fast);

		// The repeated element c becomes a recordset. "c:x" reads the first row's attribute, and
		// "c:c" reads its text, which is stored under the element's own name.
		DataBus text = XmlParserFactory.parserXmlData("<a><b>1</b><c x=\"y\">2</c><c x=\"z\">3</c></a>");
		assertEquals("1", text.getValue("b"));
		assertEquals("y", text.getString("c:x"));
		assertEquals("2", text.getString("c:c"));
		assertEquals("z", text.getRecordset("c").get(1).getValue("x"));
		// the text is read in the charset its declaration names, whatever the platform's
		assertEquals("订单", XmlParserFactory.parserXmlData("<?xml version=\"1.0\" encoding=\"GBK\"?><a><t>订单</t></a>").getValue("t"));

		DataBus html = new DataBus();
		// The html parser upper-cases element names in paths (HEAD:TITLE, BODY:P) but keeps
		// attribute names as written, and it accepts the unquoted class value.
		XmlParserFactory.getParser("html", null).parser("<html><head><title>T</title></head><body><p class=k>hi</p></body></html>".getBytes(), html, new HashMap());
		assertEquals("T", html.getString("HEAD:TITLE"));
		assertEquals("k", html.getString("BODY:P:class"));
	}

	@Test
	public void domParserKeepsTheDoctype() throws Exception {
		HashMap docAttr = new HashMap();
		// With a DTD named, the parser fills the third map with doctype data, keyed by the root
		// name order.
		XmlParserFactory.getParser("xml", "/xml/order.dtd").parser(FileUtil.getResourceAsStream(ORDER), new DataBus(), docAttr);
		assertTrue(docAttr.containsKey("order"));
	}

	@Test
	public void writesAndReadsBackByDtd() throws Exception {
		// create writes the declaration with the encoding passed in and a SYSTEM doctype naming
		// order.dtd. Parsing that text by the same DTD must give a DataBus equal to the original.
		DataBus data = XmlParserFactory.parserXmlFile(ORDER, null);
		StringBuffer xml = new StringBuffer();
		new XmlDriver().create(xml, DtdParser.getInstance("/xml/order.dtd"), data, "UTF-8");
		assertTrue(xml.toString(), xml.toString().startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<!DOCTYPE order SYSTEM \"order.dtd\">"));

		DataBus back = new DataBus();
		new XmlDriver().parser(back, xml.toString().getBytes("UTF-8"), "/xml/order.dtd");
		assertEquals(data, back);
	}

	@Test
	public void writesBackTheParsedPublicDoctype() throws Exception {
		// Reads a PUBLIC doctype, then writes the parsed data with the same driver; the output
		// must repeat the public id and system name rather than the SYSTEM form.
		XmlDriver driver = new XmlDriver();
		DataBus data = new DataBus();
		driver.parser(data, "<!DOCTYPE order PUBLIC \"-//T//Order//EN\" \"order.dtd\"><order><title>t</title></order>".getBytes("UTF-8"), "/xml/order.dtd");
		StringBuffer xml = new StringBuffer();
		driver.create(xml, DtdParser.getInstance("/xml/order.dtd"), data, "UTF-8");
		assertTrue(xml.toString(), xml.toString().contains("\n<!DOCTYPE order PUBLIC \"-//T//Order//EN\" \"order.dtd\">\n"));
		DataBus back = new DataBus();
		new XmlDriver().parser(back, xml.toString().getBytes("UTF-8"), "/xml/order.dtd");
		assertEquals("t", back.getValue("title"));
	}

	@Test
	public void signsAndChecksBySignatureDtd() throws Exception {
		// The output written by the signature DTD must contain no $$$ sequence and must parse back
		// to the same amount.
		DataBus data = new DataBus();
		data.setValue("amount", "100");
		StringBuffer xml = new StringBuffer();
		new XmlDriver().create(xml, DtdParser.getInstance("/xml/signed.dtd"), data, "UTF-8");
		String signed = xml.toString();
		assertFalse(signed, signed.contains("$$$"));

		DataBus back = new DataBus();
		new XmlDriver().parser(back, signed.getBytes("UTF-8"), "/xml/signed.dtd");
		assertEquals("100", back.getValue("amount"));

		try {
			// Altering the amount after signing and sending a document with no signature both fail
			// with the same code, 100219.
			new XmlDriver().parser(new DataBus(), signed.replace("100", "900").getBytes("UTF-8"), "/xml/signed.dtd");
			fail("a changed document must fail its signature");
		} catch (TxnException e) {
			assertEquals("100219", e.getErrCode());
		}
		try {
			new XmlDriver().parser(new DataBus(), "<receipt><amount>1</amount></receipt>".getBytes("UTF-8"), "/xml/signed.dtd");
			fail("an unsigned document must fail");
		} catch (TxnException e) {
			assertEquals("100219", e.getErrCode());
		}
	}

	@Test
	public void readsDtdFile() throws Exception {
		// The root order has three children in declaration order. getSingleFlag maps each child to
		// its DTD occurrence mark: "" for exactly once, "?" for optional, "+" for one or more, "*"
		// for any number.
		DtdDocument dtd = DtdParser.getInstance("/xml/order.dtd");
		assertEquals("order", dtd.getRootName());
		assertFalse(dtd.isSignature());
		assertTrue(DtdParser.getInstance("/xml/signed.dtd").isSignature());

		Element order = dtd.getRoot();
		Element[] children = order.getChildren();
		assertEquals(3, children.length);
		assertEquals("title", children[0].getName());
		assertEquals("", order.getSingleFlag().get("title"));
		assertEquals("?", order.getSingleFlag().get("note"));
		assertEquals("+", order.getSingleFlag().get("item"));
		assertTrue(children[0].isLeafNode());

		Element item = dtd.getElement("item");
		assertFalse(item.isLeafNode());
		assertEquals("*", item.getSingleFlag().get("qty"));
		// Attributes are listed in declaration order, id before kind.
		assertEquals("id", item.getAttributeList()[0].getName());
		assertEquals("kind", item.getAttributeList()[1].getName());
	}

	@Test
	public void missingDtdFails() {
		// A DTD that cannot be found fails in getInstance itself, with 105002.
		try {
			DtdParser.getInstance("/xml/none.dtd");
			fail();
		} catch (TxnException e) {
			assertEquals("105002", e.getErrCode());
		}
	}
}
