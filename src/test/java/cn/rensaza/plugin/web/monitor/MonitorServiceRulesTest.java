package cn.rensaza.plugin.web.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.rensaza.common.component.exception.TxnException;

import java.util.ArrayList;

import org.junit.Test;

/** MonitorService: the last 256 entries, at most 8 sessions, attach hands each session's entries over once. */
public class MonitorServiceRulesTest {

	private final MonitorService service = MonitorService.getInstance();

	private static void put(int from, int to) {
		for (int i = from; i <= to; i++) {
			TraceLogData data = new TraceLogData();
			data.setTxnCode("T" + i);
			MonitorQueue.put("flow", data);
		}
	}

	/** Waits until the monitor thread has taken entry T<last>. */
	private void waitFor(ArrayList recent, int last) throws Exception {
		for (int i = 0; i < 200; i++) {
			synchronized (service.lock) {
				if (!recent.isEmpty() && ((TraceLogData) recent.get(recent.size() - 1)).getTxnCode().equals("T" + last)) return;
			}
			Thread.sleep(10);
		}
		fail("T" + last + " not taken");
	}

	private static String codes(ArrayList list) {
		StringBuffer s = new StringBuffer();
		for (int i = 0; i < list.size(); i++) s.append(((TraceLogData) list.get(i)).getTxnCode()).append(' ');
		return s.toString().trim();
	}

	@Test
	public void keepsTheLastEntriesForAtMostEightSessions() throws Exception {
		new InitModule().initModule();
		ArrayList recent = null;
		// the monitor thread sets up the session slots when it starts
		for (int i = 0; recent == null && i < 200; i++) {
			try {
				recent = service.attach("s0");
			} catch (NullPointerException e) {
				Thread.sleep(10);
			}
		}
		assertTrue(recent.isEmpty());
		// the monitor's own list of recent entries (attach hands out copies of it)
		java.lang.reflect.Field field = MonitorService.class.getDeclaredField("logQueue");
		field.setAccessible(true);
		recent = (ArrayList) field.get(service);
		MonitorQueue.put("flow", "not a trace entry");
		put(1, 5);
		waitFor(recent, 5);
		assertEquals("T1 T2 T3 T4 T5", codes(service.attach("s0")));
		assertNull(service.attach("s0"));

		put(6, 300);
		waitFor(recent, 300);
		assertEquals(256, recent.size());
		assertEquals("T45", ((TraceLogData) recent.get(0)).getTxnCode());
		// s0 left more than 10 entries unfetched: its slot was freed, so it starts again with the recent list
		assertEquals(codes(recent), codes(service.attach("s0")));
		for (int i = 1; i < 8; i++) {
			assertEquals(codes(recent), codes(service.attach("s" + i)));
		}
		try {
			service.attach("s8");
			fail();
		} catch (TxnException e) {
			assertEquals("101007", e.getErrCode());
		}
		put(301, 301);
		waitFor(recent, 301);
		assertEquals("T301", codes(service.attach("s7")));
	}
}
