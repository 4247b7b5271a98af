/*
 * Drives the web channel end to end through the embedded app that WebServer starts once, using
 * Client objects that keep a session cookie and do not follow redirects. Each test either signs in
 * through WebServer.signIn or stays signed out, and then asserts on status codes, redirect
 * targets, and the text of pages and menu scripts. A signed-in client first fetches the random
 * image, so the session holds the check code that the login post must repeat. Each test builds its
 * own clients, so one test's session never carries over into another.
 */
package cn.rensaza.common.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.rensaza.common.web.WebServer.Client;
import cn.rensaza.common.web.WebServer.Reply;
import cn.rensaza.common.web.menu.ExtendMenu;
import cn.rensaza.common.web.menu.ExtendMenuItem;
import cn.rensaza.common.web.menu.ExtendMenuItemArray;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;

import javax.imageio.ImageIO;

import org.junit.Test;

/** Jobs W0-W4 of the web channel, through the running web app. */
public class WebJobsTest {

	/** An application's menu extension, named in src/test/webapp/WEB-INF/test-menu.xml. */
	public static class Extension implements ExtendMenu {
		/**
		 * Adds a single item with page a.jsp and an empty third argument; w2 expects it as the
		 * 'extra' entry under parent 'ext', with cmd app/ext/extra.
		 */
		public ExtendMenuItemArray prepareExtendMenu() {
			ExtendMenuItemArray items = new ExtendMenuItemArray();
			items.add(new ExtendMenuItem("extra", "extra", "", "a.jsp"));
			return items;
		}
	}

	/**
	 * A client without a session is redirected (302) from main.jsp to the login page, and the root
	 * page carries the login form's txn-code=login.
	 */
	@Test
	public void w0MainPageNeedsSignIn() throws Exception {
		Client c = new Client();
		Reply r = c.get("/main.jsp");
		assertEquals(302, r.status);
		assertTrue(r.location.endsWith("/login.jsp"));
		assertTrue(c.get("/").text().contains("txn-code=login"));

		// With a null menu file the default menu is used; the page shows the user name and embeds
		// the menu script together with the call that builds it.
		String main = WebServer.signIn("wang", null).get("/main.jsp").text();
		assertTrue(main, main.contains("wang"));
		assertTrue(main.contains("menu.addItem('x', 'page-a', '/freeze.main?txn-code=show&path=/module/x&page=a.jsp&cmd=root/x/page-a'"));
		assertTrue(main.contains("_createMenuDefine(menu);"));
	}

	/**
	 * show serves the page and prints the menu path taken from cmd alongside the path parameter.
	 */
	@Test
	public void w1ShowRecordsMenuPathAndRefusesProtectedPages() throws Exception {
		Client c = WebServer.signIn("li", null);
		String page = c.get("/freeze.main?txn-code=show&path=/module/x&page=a.jsp&cmd=root/item").text();
		assertTrue(page, page.contains("page a"));
		assertTrue(page.contains("menu: root/item (path /module/x)"));
		// From /module/x, two steps up reach WEB-INF; the refusal is a 200 with an empty body, not
		// an error status.
		Reply r = c.get("/freeze.main?txn-code=show&path=/module/x&page=../../WEB-INF/web.xml");
		assertEquals(200, r.status);
		assertEquals(0, r.body.length);
	}

	@Test
	public void w2MenuScriptForSignedInUser() throws Exception {
		String menu = WebServer.signIn("zhao", null).get("/freeze.main?txn-code=menu").text();
		assertTrue(menu, menu.contains("function _createMenuDefine( menu ){"));
		// 'x' is a branch: its link and target are null, so it only groups its children.
		assertTrue(menu.contains("menu.addItem('root', 'x', null, null, null, null, null, 'x' );"));
		assertTrue(menu.contains("'page-b', '/freeze.main?txn-code=show&path=/module/x&page=/b.jsp&cmd=root/x/page-b'"));
		assertTrue(menu.contains("menu.addItem('root', 'help', 'http://localhost:8080/', '_blank'"));
		// This user's script leaves out page-c and the hidden entry entirely.
		assertFalse(menu.contains("page-c"));
		assertFalse(menu.contains("hidden"));

		// With root-path=x only x's children are written, each with an empty parent id, and the
		// root-level help item is dropped.
		String branch = WebServer.signIn("zhao", null).get("/freeze.main?txn-code=menu&root-path=x").text();
		assertTrue(branch.contains("menu.addItem('', 'page-a'"));
		assertFalse(branch.contains("'help'"));

		// menu-file selects the application's own menu file, which brings in the Extension item;
		// the locked entry stays out.
		String own = WebServer.signIn("qian", "/WEB-INF/test-menu.xml").get("/freeze.main?txn-code=menu").text();
		assertTrue(own, own.contains("menu.addItem('ext', 'extra', '/freeze.main?txn-code=show&path=/module/x/&page=a.jsp&cmd=app/ext/extra'"));
		assertFalse(own.contains("locked"));

		// Without a session the menu request answers WEB001 and writes no addItem call at all.
		String refused = new Client().get("/freeze.main?txn-code=menu").text();
		assertTrue(refused, refused.contains("WEB001"));
		assertFalse(refused.contains("addItem"));
	}

	/**
	 * Logout answers 200 with the login form. The same cookie then counts as signed out, so
	 * main.jsp redirects and the menu returns WEB001.
	 */
	@Test
	public void w3LogoutEndsSession() throws Exception {
		Client c = WebServer.signIn("sun", null);
		Reply r = c.get("/freeze.main?txn-code=logout");
		assertEquals(200, r.status);
		assertTrue(r.text().contains("txn-code=login"));
		assertEquals(302, c.get("/main.jsp").status);
		assertTrue(c.get("/freeze.main?txn-code=menu").text().contains("WEB001"));
	}

	/**
	 * The image is a PNG 60 pixels wide, and the code it shows is stored under random-code as four
	 * digits.
	 */
	@Test
	public void w4RandomImageKeepsCodeForLoginForm() throws Exception {
		Client c = new Client();
		assertTrue(c.get("/login.jsp").text().contains("<img src=\"/freeze.main?txn-code=random\""));
		Reply r = c.get("/freeze.main?txn-code=random");
		assertEquals("image/png", r.type);
		BufferedImage image = ImageIO.read(new ByteArrayInputStream(r.body));
		assertEquals(60, image.getWidth());
		String code = (String) c.sessionValue("random-code");
		assertTrue(code, code.matches("\\d{4}"));

		// Prefixing "x" keeps the real digits but makes the check code wrong, so login fails with
		// WEB005 instead of redirecting.
		String wrong = c.post("/freeze.main?txn-code=login", "name=zhou&check-code=x" + code).text();
		assertTrue(wrong, wrong.contains("WEB005"));
	}
}
