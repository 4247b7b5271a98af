package cn.rensaza.plugin.template.velocity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.context.DataBus;

import java.io.ByteArrayInputStream;

import org.junit.Before;
import org.junit.Test;

/** Job T1: CodeEngine renders template files, template texts and streams with the toolbox's tools. */
public class CodeEngineTest {

	private static final String ORDER = "src/test/resources/vm/order.vm";

	private CodeEngine engine;

	private DataBus data;

	@Before
	public void init() throws TxnException {
		engine = new CodeEngine();
		engine.init();
		data = new DataBus();
		data.setValue("title", "订单");
		DataBus row = new DataBus();
		row.setValue("name", "pen");
		row.setValue("qty", "2");
		row.setValue("price", "3");
		data.addRecord("items", row);
		row = new DataBus();
		row.setValue("name", "ink");
		row.setValue("qty", "1");
		row.setValue("price", "1.5");
		data.addRecord("items", row);
	}

	private void assertTemp04(String text) {
		try {
			fail(engine.merge(data, text));
		} catch (TxnException e) {
			assertEquals("TEMP04", e.getErrCode());
		}
	}

	@Test
	public void mergesFilesTextsAndStreams() throws TxnException {
		// the file is GBK; $math is the toolbox's MathTool
		assertEquals("标题: 订单\n1. pen x 2 = 6\n2. ink x 1 = 1.5\n", engine.merge(data, ORDER));
		assertEquals("订单 pen,ink,", engine.merge(data, "$title #foreach($i in $items)$i.name,#end\n"));
		assertEquals("标题 订单\n", engine.merge(data, "标题 $title\n"));
		assertEquals("3 rows\n", engine.merge(data, new ByteArrayInputStream("$math.add($items.size(), 1) rows\n".getBytes())));
		assertTemp04("vm/missing.vm");
	}

	@Test
	public void onlyTextWithALineBreakIsATemplate() throws TxnException {
		assertTemp04("$title");
		// a stream's text is the template, with or without a line break
		assertEquals("订单", engine.merge(data, new ByteArrayInputStream("$title".getBytes())));
		// a later text gets a fresh "@n" name, not the template of the one before
		assertEquals("a\n", engine.merge(data, "a\n"));
		assertEquals("b\n", engine.merge(data, "b\n"));
		assertTemp04("#foreach(\n");
	}

	@Test
	public void contextSharesTheDataBus() throws TxnException {
		// toolbox names shadow data of the same name; #set writes into the caller's DataBus
		data.setValue("math", "data");
		assertEquals("6\n", engine.merge(data, "#set($total = $math.add(1, 5))$total\n"));
		assertEquals(Integer.valueOf(6), data.get("total"));
		assertEquals("data", data.getValue("math"));
	}
}
