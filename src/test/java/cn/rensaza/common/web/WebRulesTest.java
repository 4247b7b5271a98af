/*
 * Checks the rules the web jobs depend on: how show joins its path and page parameters, which
 * targets it refuses, and how XmlMenu and MenuNode turn nested menu elements into addItem calls
 * with show links. The show requests go through clients that never sign in, so show answers
 * without a session. Menu links are built from each ancestor's path plus the item's own path,
 * while cmd chains the ids from the root down.
 */
package cn.rensaza.common.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.rensaza.common.web.WebServer.Client;
import cn.rensaza.common.web.WebServer.Reply;
import cn.rensaza.common.web.common.Util;
import cn.rensaza.plugin.web.menu.MenuNode;
import cn.rensaza.plugin.web.menu.XmlMenu;

import java.io.ByteArrayInputStream;

import org.junit.Test;

/** The rules the web jobs rest on: show's path joining and protected paths, menu paths and links. */
public class WebRulesTest {

	/**
	 * Always sends cmd=r and requires status 200 even for refused targets. It returns the body
	 * decoded as GBK or UTF-8, depending on the reply's content type.
	 */
	private static String show(Client c, String path, String page) throws Exception {
		Reply r = c.get("/freeze.main?txn-code=show&path=" + path + "&page=" + page + "&cmd=r");
		assertEquals(200, r.status);
		return r.text();
	}

	/**
	 * Every call lands on a real page. A trailing slash on path and a leading slash on page merge
	 * into one, a missing slash is added, and x/../x resolves back inside /module.
	 */
	@Test
	public void showJoinsPathAndPageWithOneSlash() throws Exception {
		Client c = new Client();
		assertTrue(show(c, "/module/x/", "/b.jsp").contains("page b"));
		assertTrue(show(c, "/module/x/", "a.jsp").contains("page a"));
		assertTrue(show(c, "/module/x", "/b.jsp").contains("page b"));
		assertTrue(show(c, "/module", "x/../x/a.jsp").contains("page a"));
	}

	@Test
	public void showRefusesProtectedTargets() throws Exception {
		Client c = new Client();
		// The refused targets are: WEB-INF directly; a lowercase web-inf reached by climbing;
		// META-INF; backslashes URL-encoded twice (%255c becomes %5c, then \); an encoded slash
		// encoded twice; and raw backslashes.
		String[][] refused = { { "/", "WEB-INF/web.xml" }, { "/module", "../web-inf/web.xml" },
				{ "/META-INF", "x.jsp" }, { "/module/x", "..%255c..%255c..%255cWEB-INF%255cweb.xml" },
				{ "/module", "x/..%252f..%252f../login.jsp" }, { "/module", "..\\..\\login.jsp" } };
		for (int i = 0; i < refused.length; i++) {
			// The message is the page itself, so a failure names the target that got through.
			assertEquals(refused[i][1], "", show(c, refused[i][0], refused[i][1]));
		}
	}

	@Test
	public void menuPathsNamesAndLinks() throws Exception {
		// Paths accumulate: 'app/' and 'sys' give /app/sys, and j's '/x/' extends that to
		// /app/sys/x. s has no href, so its link is null. h's javascript href is kept unchanged
		// despite its path. d's $(DOMAIN) prefix moves in front of the show link, while its page
		// stays b.jsp.
		String xml = "<m><menu id='r' name='r' path='app/'><menu id='s' name='s' path='sys'>"
				+ "<menu id='i' name='i' href='/a.jsp'/><menu id='j' name='j' path='/x/' href='/c.jsp'/>"
				+ "<menu id='h' name='h' path='y' href='javascript:go()'/><menu id='d' name='d' href='$(DOMAIN)b.jsp'/>"
				+ "</menu></menu></m>";
		XmlMenu menu = new XmlMenu();
		menu.loadMenuFile(Util.parserMenuFile(new ByteArrayInputStream(xml.getBytes("UTF-8"))));
		String tree = menu.getMenuTree(null, null);
		assertTrue(tree, tree.contains("menu.addItem('r', 's', null,"));
		assertTrue(tree.contains("menu.addItem('s', 'i', '/freeze.main?txn-code=show&path=/app/sys&page=/a.jsp&cmd=r/s/i',"));
		assertTrue(tree.contains("'j', '/freeze.main?txn-code=show&path=/app/sys/x&page=/c.jsp&cmd=r/s/j',"));
		assertTrue(tree.contains("'h', 'javascript:go()',"));
		assertTrue(tree.contains("'d', '$(DOMAIN)/freeze.main?txn-code=show&path=/app/sys&page=b.jsp&cmd=r/s/d',"));
		// The XML holds no title text, so the menu title line comes from elsewhere than this menu
		// file.
		assertTrue(tree.contains("menu.menuIcons.menuText = '示例软件';"));

		// a menu path under $(DOMAIN) keeps it for the children's links too
		xml = "<m><menu id='s' name='s' path='sys' href='/s.jsp'><menu id='t' name='t' href='/t.jsp'/></menu></m>";
		// Parses one node directly under parent r, with parent path $(DOMAIN)/app. Both s and its
		// child t keep the $(DOMAIN) prefix and path /app/sys, and t's cmd extends s's to r/s/t.
		MenuNode node = new MenuNode();
		node.parserMenuNode(menu, "$(DOMAIN)/app", "r", Util.parserMenuFile(new ByteArrayInputStream(xml.getBytes("UTF-8"))).getRecordset("menu").get(0));
		tree = node.createMenuNode(null, "r", null);
		assertTrue(tree, tree.contains("'s', '$(DOMAIN)/freeze.main?txn-code=show&path=/app/sys&page=/s.jsp&cmd=r/s',"));
		assertTrue(tree, tree.contains("'t', '$(DOMAIN)/freeze.main?txn-code=show&path=/app/sys&page=/t.jsp&cmd=r/s/t',"));
	}
}
