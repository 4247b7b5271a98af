/*
 * Drives Velocity pages end to end through the running web app: a Client sends HTTP requests, and
 * the returned HTML text is searched for fragments. Tests sign in either with WebServer.signIn or
 * with the random check code followed by the login transaction. They then fetch .vm pages directly
 * or through freeze.main show, and post to txn .do URLs. Each test makes its own Client, so later
 * requests in a test see what earlier ones left, such as the posted name shown again by the
 * preview. The checks match exact substrings, so spacing and quoting of the generated markup
 * matter.
 */
package cn.rensaza.plugin.web.velocity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.rensaza.common.web.WebServer;
import cn.rensaza.common.web.WebServer.Client;
import cn.rensaza.common.web.WebServer.Reply;

import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/** Jobs V1 and V2: Velocity pages (*.vm) with the page tools, through the running web app. */
public class VelocityJobsTest {

	/**
	 * Stops at the first missing part, and puts the whole page in the message so the rendered
	 * output can be read.
	 */
	private static void assertHas(String page, String... parts) {
		for (String part : parts) {
			assertTrue(part + " in " + page, page.contains(part));
		}
	}

	/**
	 * Pattern.quote makes parts such as "(" literal, and limit -1 keeps trailing empty strings, so
	 * a part at the very end still counts: "a<b<" split on "<" gives three pieces, so the count is
	 * 2.
	 */
	private static int count(String page, String part) {
		return page.split(Pattern.quote(part), -1).length - 1;
	}

	@Test
	public void v1PageWithHtmlTitleBodyAndErrors() throws Exception {
		// Without a sign-in the prompt page with error WEB001 comes back instead, and the page's
		// own text must not render.
		String refused = new Client().get("/module/velocity/page.vm").text();
		assertHas(refused, "error <b>WEB001", "current page : /prompt.vm");
		assertFalse(refused.contains("Velocity page of"));

		Client c = WebServer.signIn("qian", null);
		// The cmd value root/velocity/page becomes the title path "root > velocity > page", placed
		// ahead of the page's own title.
		String page = c.get("/freeze.main?txn-code=show&path=/module/velocity&page=page.vm&cmd=root/velocity/page").text();
		assertHas(page, "<html type='normal' >", "charset=GBK", "function fz_prepareForm(", "var errorCode = '';",
				"var menuPath = '/module/velocity';", "<body  class='body-main'><div  class='body-div'>",
				"_preparePageTitle('root > velocity > page > velocity page','','','','');",
				"<span name='frror' id='frror' style='display:none'></span>", "Velocity page of qian", "</div></body>", "</html>");
		// A direct request for the same .vm gives the same title path as the show request before
		// it.
		assertHas(c.get("/module/velocity/page.vm").text(), "_preparePageTitle('root > velocity > page > velocity page'");
		// The apostrophe in cmd must come out as \' inside the single-quoted JavaScript string;
		// the Java literal "\\'" is a backslash followed by a quote.
		assertHas(c.get("/freeze.main?txn-code=show&path=/module/velocity&page=page.vm&cmd=root/velocity/it's").text(),
				"_preparePageTitle('root > velocity > it\\'s > velocity page','','','','');");

		// "tabel" makes the SQL fail, so SQL121 must appear in errorCode and in the frror span,
		// which then has no display:none.
		String failed = c.post("/txn900202.do", "input-data:ds-name=default&input-data:sql-data=create tabel x").text();
		assertHas(failed, "var errorCode = 'SQL121';", "<span name='frror' id='frror'>SQL121:");
	}

	@Test
	public void v1BodyGoesIntoTheLayout() throws Exception {
		Client c = new Client();
		// This request puts the check code in the session, and the login post reads it back
		// through sessionValue("random-code").
		c.get("/freeze.main?txn-code=random");
		// 302 means the login succeeded and redirected; layout=frame picks the user's page layout.
		assertEquals(302, c.post("/freeze.main?txn-code=login", "name=sun&layout=frame&check-code=" + c.sessionValue("random-code")).status);
		String page = c.get("/module/velocity/page.vm").text();
		// DOTALL lets (.*) span lines; the body text must sit inside layout-body, within the frame
		// markup, inside the body div.
		Matcher m = Pattern.compile("<body  class='body-main'><div  class='body-div'><div class=\"layout-frame\">\\s*"
				+ "<div class=\"layout-top\">layout: frame</div>\\s*<div class=\"layout-body\">(.*)</div>\\s*</div>\\s*</div></body>",
				Pattern.DOTALL).matcher(page);
		assertTrue(page, m.find());
		assertHas(m.group(1), "_preparePageTitle('velocity page'", "Velocity page of sun");
		// Exactly one occurrence shows the page body is rendered only inside the layout.
		assertEquals(1, count(page, "Velocity page of"));
	}

	@Test
	public void v2FormPostsToItsTransaction() throws Exception {
		Client c = WebServer.signIn("li", null);
		String page = c.get("/module/velocity/form.vm?input-data:name=ink").text();
		assertHas(page, "name='sample' caption='sample form' reentry='true' action=\"/txn800101.do\"",
				"onsubmit=\"return sample_checkValidator();\" _modify='true'>", "fz_addHiddenField('original:input-data:name','ink');");
		// The flow number captured here must be posted back with the form.
		Matcher flow = Pattern.compile("fz_prepareForm\\( 'sample', '800101', '(\\d+)' \\);").matcher(page);
		assertTrue(page, flow.find());
		StringBuilder form = new StringBuilder("inner-flag:flowno=" + flow.group(1));
		// Rebuilds the post from every hidden field the page wrote, URL-encoding each value; the
		// name=pen appended after it supplies the new input value.
		for (Matcher m = Pattern.compile("fz_addHiddenField\\('([^']+)','([^']*)'\\);").matcher(page); m.find();) {
			form.append('&').append(m.group(1)).append('=').append(URLEncoder.encode(m.group(2), "UTF-8"));
		}
		String after = c.post("/txn800101.do", form + "&input-data:name=pen").text();
		// On success the old flow id is echoed back, and the form gets a new flow number, which
		// the assertFalse below checks.
		assertHas(after, "var errorCode = '000000';", "var oldFlowId = '" + flow.group(1) + "';", "<td>default</td><td>default</td>",
				"fz_addHiddenField('inner-flag:success-number','1');", "fz_addHiddenField('original:input-data:name','ink');");
		assertFalse(after.contains("fz_prepareForm( 'sample', '800101', '" + flow.group(1)));

		// The preview shows the values of the last post (pen) and qty 1.
		assertHas(c.get("/module/velocity/form.vm?inner-flag:preview-flag=true").text(), "fz_addHiddenField('inner-flag:preview-flag','true');",
				"name <input name=\"input-data:name\" value=\"pen\">", "qty <input name=\"input-data:qty\" value=\"1\">");

		assertHas(c.get("/module/velocity/upload.vm").text(), "action=\"/txn800102.do\" enctype='multipart/form-data'");
		// Hand-built multipart body with boundary B: one text field and one file part, closed by
		// "--B--".
		String body = "--B\r\nContent-Disposition: form-data; name=\"input-data:title\"\r\n\r\nplan\r\n"
				+ "--B\r\nContent-Disposition: form-data; name=\"file\"; filename=\"plan.txt\"\r\n\r\nstep 1\r\n--B--\r\n";
		Reply r = c.send("/txn800102.do", "multipart/form-data; boundary=B", body.getBytes("UTF-8"));
		assertHas(r.text(), "title=plan", "<td>file</td><td>plan.txt</td>");
	}

	@Test
	public void formActionsBecomeTransactionUrls() throws Exception {
		String page = new Client().get("/module/velocity/actions.vm").text();
		assertHas(page, "action=\"/txn800101.do?x=1\"", "action=\"/txn800101.do\"");
		// Exactly two forms post to /txn800101.do with no query string, and the form with ?x=1
		// keeps its query.
		assertEquals(2, count(page, "action=\"/txn800101.do\""));
		// forms whose action has no settings, the first one and one after the configured ones
		assertHas(page, "<form style=\"margin:0;padding:0;\" method=\"post\"  name='null' reentry='true' action=\"/txn800199.do\"",
				"name='null' reentry='true' action=\"/txn800198.do\"");
		assertEquals(3, count(page, "name='sample'"));
	}

	@Test
	public void includeFlagAndStoppedRendering() throws Exception {
		Client c = WebServer.signIn("zhao", null);
		// The empty @include-flag makes the page render as a fragment with no html, body or
		// closing html tags.
		String included = c.get("/module/velocity/page.vm?@include-flag=").text();
		assertHas(included, "_preparePageTitle('velocity page'", "Velocity page of zhao");
		assertFalse(included, included.contains("<html") || included.contains("<body") || included.contains("</html>"));

		// {param-list:name} in next-page is filled from the result (default), and success-number 2
		// becomes the second argument of _auto_goBack.
		String back = c.post("/txn800101.do", "inner-flag:continue-flag=no&inner-flag:success-number=2"
				+ "&inner-flag:next-page=/module/velocity/page.vm?db={param-list:name}").text();
		assertHas(back, "var errorCode = '000000';", "_auto_goBack( '/module/velocity/page.vm?db=default', 2 );\n</script>");
		assertEquals(1, count(back, "<html"));
		assertFalse(back, back.contains("<form") || back.contains("<body") || back.contains("</html>"));
		// A non-numeric success-number and no next-page give an empty URL and 0.
		assertHas(c.post("/txn800101.do", "inner-flag:continue-flag=no&inner-flag:success-number=two").text(), "_auto_goBack( '', 0 );");
	}
}
