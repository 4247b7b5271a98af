package cn.rensaza.common.web;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.Charset;

import javax.servlet.http.HttpSession;

import org.eclipse.jetty.annotations.AnnotationConfiguration;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.util.resource.ResourceCollection;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.JettyWebXmlConfiguration;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * Test helper: the web app (src/main/webapp, then src/test/webapp for test-only pages and settings) on an
 * embedded Jetty with JSP, on a free loopback port, started once per test run; a plain HTTP client that
 * keeps its session cookie and does not follow redirects.
 */
public class WebServer {

	private static Server server;

	private static WebAppContext context;

	private static String base;

	public static synchronized String start() throws Exception {
		if (server == null) {
			server = new Server(new InetSocketAddress("localhost", 0));
			Configuration.ClassList.setServerDefault(server).addBefore(JettyWebXmlConfiguration.class.getName(),
					AnnotationConfiguration.class.getName());
			context = new WebAppContext();
			context.setContextPath("/");
			context.setBaseResource(new ResourceCollection(new String[] { "src/main/webapp", "src/test/webapp" }));
			server.setHandler(context);
			server.start();
			base = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
		}
		return base;
	}

	/** Signs in through the login form: the check code is the one the image put in the session. */
	public static Client signIn(String name, String menuFile) throws Exception {
		Client c = new Client();
		c.get("/freeze.main?txn-code=random");
		Reply r = c.post("/freeze.main?txn-code=login", "name=" + name + "&check-code=" + c.sessionValue("random-code")
				+ (menuFile == null ? "" : "&menu-file=" + menuFile));
		org.junit.Assert.assertEquals(302, r.status);
		org.junit.Assert.assertTrue(r.location.endsWith("/main.jsp"));
		return c;
	}

	/** One HTTP answer. */
	public static class Reply {
		public int status;
		public String location;
		public String type;
		public byte[] body;

		public String text() {
			return new String(body, Charset.forName(type != null && type.contains("GBK") ? "GBK" : "UTF-8"));
		}
	}

	/** A browser stand-in: one session cookie. */
	public static class Client {
		public String cookie;

		public Reply get(String path) throws Exception {
			return send(path, null, null);
		}

		public Reply post(String path, String form) throws Exception {
			return send(path, "application/x-www-form-urlencoded", form == null ? null : form.getBytes("UTF-8"));
		}

		public Reply send(String path, String contentType, byte[] body) throws Exception {
			HttpURLConnection con = (HttpURLConnection) new URL(start() + path).openConnection();
			con.setInstanceFollowRedirects(false);
			if (cookie != null) con.setRequestProperty("Cookie", cookie);
			if (body != null) {
				con.setDoOutput(true);
				con.setRequestProperty("Content-Type", contentType);
				OutputStream out = con.getOutputStream();
				out.write(body);
				out.close();
			}
			Reply r = new Reply();
			r.status = con.getResponseCode();
			r.location = con.getHeaderField("Location");
			r.type = con.getContentType();
			String set = con.getHeaderField("Set-Cookie");
			if (set != null) cookie = set.split(";")[0];
			InputStream in = r.status < 400 ? con.getInputStream() : con.getErrorStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			if (in != null) {
				for (int b; (b = in.read()) >= 0;) buf.write(b);
				in.close();
			}
			r.body = buf.toByteArray();
			return r;
		}

		/** A value the server keeps in this client's session (e.g. the check code the image shows). */
		public Object sessionValue(String name) {
			String id = context.getSessionHandler().getSessionIdManager().getId(cookie.substring(cookie.indexOf('=') + 1));
			HttpSession session = context.getSessionHandler().getSession(id);
			return session == null ? null : session.getAttribute(name);
		}
	}
}
