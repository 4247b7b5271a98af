/*
 * Checks the theme rules directly on GblockTag objects, without a web server. A theme is fetched
 * by name with getTheme, and initTag fills in the defaults that the tag leaves unset. After that,
 * prepareHead, prepareBodyStart and prepareBodyStop return the script and markup strings whose
 * fragments the tests compare.
 */
package cn.rensaza.plugin.web.tag.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.rensaza.common.component.util.FileUtil;
import cn.rensaza.common.web.tag.frame.GblockTag;
import cn.rensaza.common.web.tag.theme.BlockTheme;

import org.junit.BeforeClass;
import org.junit.Test;

/** The themes' rules, on themes found by name in the registry of rensaza-config.xml. */
public class BlockThemeRulesTest {

	@BeforeClass
	public static void root() {
		// The root path must be set before the first getTheme call, so that the theme registry can
		// be found under src/main/webapp.
		FileUtil.setRootPath("src/main/webapp");
	}

	private static GblockTag init(String theme, GblockTag tag) {
		BlockTheme.getTheme(theme).initTag(tag);
		return tag;
	}

	@Test
	public void defaultsAreLeftToExplicitAttributes() {
		// Each row holds a theme, followed by its default style class, row height and body style.
		String[][] defaults = { { "classical", "frame-body", "32", "framerow" }, { "query", "frame-body", "32", "framerow" },
				{ "view", "frame-body", "22", "inputcell" }, { "print", "print", "22", "inputcell" },
				{ "compare", "frame-body", "22", "inputcell" }, { "update", "round-body", "32", "inputcell" } };
		for (String[] d : defaults) {
			GblockTag tag = init(d[0], new GblockTag());
			assertEquals(d[0], d[1], tag.getStyleClass());
			assertEquals(d[0], d[2], tag.getRowheight());
			assertEquals(d[0], d[3], tag.getBodystyle());
			assertEquals("menu", tag.getMenustyle());

			// A tag with attributes already set keeps its style class and head style, and its
			// columns stay 2 except in compare, which forces 1.
			GblockTag set = new GblockTag();
			set.setStyleClass("mine");
			// An empty row height counts as unset and receives the theme's default.
			set.setRowheight("");
			set.setHeadstyle("head");
			set.setColumns("2");
			init(d[0], set);
			assertEquals("mine", set.getStyleClass());
			assertEquals(d[2], set.getRowheight());
			assertEquals("head", set.getHeadstyle());
			assertEquals(d[0].equals("compare") ? "1" : "2", set.getColumns());
		}
		// An explicit submit label is kept, while the reset label and the style class still get
		// query's defaults.
		GblockTag query = new GblockTag();
		query.setSubmit("Find");
		init("query", query);
		assertEquals("Find", query.getSubmit());
		assertEquals("重 填", query.getReset());
		assertEquals("frame-body", query.getStyleClass());
		// "round" is not a registered name, so getTheme returns null.
		assertNull(BlockTheme.getTheme("round"));
	}

	@Test
	public void borderDecidesTheBodyLine() {
		// Classical defaults to border 1 and no body line. The head then passes border '1' and the
		// color. With a body line the head gets empty values and the body start gets the color
		// instead.
		GblockTag classical = init("classical", new GblockTag());
		assertEquals("1", classical.getBorder());
		assertFalse(classical.getBodyline());
		classical.setBordercolor("#000");
		assertTrue(BlockTheme.getTheme("classical").prepareHead(classical).contains("'', '1', '#000','frame-body');"));
		classical.setBodyline(true);
		assertTrue(BlockTheme.getTheme("classical").prepareHead(classical).contains("'', '', '','frame-body');"));
		assertTrue(BlockTheme.getTheme("classical").prepareBodyStart(classical).contains("null, '#000','',"));

		// Border 0 with no body line makes the body start pass 'none'.
		GblockTag none = new GblockTag();
		none.setBorder("0");
		init("view", none);
		assertFalse(none.getBodyline());
		assertTrue(BlockTheme.getTheme("view").prepareBodyStart(none).contains("null, 'none','','frame-body');"));

		// A print tag with border 2 gets a body line. Turning it off sends an empty border and
		// 'none' to the body start.
		GblockTag print = new GblockTag();
		print.setBorder("2");
		print.setBordercolor("#111");
		init("print", print);
		assertTrue(print.getBodyline());
		assertTrue(BlockTheme.getTheme("print").prepareBodyStart(print).contains("null, '2', '#111','','print');"));
		print.setBodyline(false);
		assertTrue(BlockTheme.getTheme("print").prepareBodyStart(print).contains("null, '', 'none','','print');"));
	}

	@Test
	public void tailHeightFollowsTheMenu() {
		// With no buttons the classical tail row has no height. A submit button makes it 40, and
		// an explicit tail height of 25 overrides that.
		GblockTag tag = init("classical", new GblockTag());
		BlockTheme classical = BlockTheme.getTheme("classical");
		assertEquals("<tr valign='middle' class='tailrow'>\n<td align='center' colspan='2'>\n\n</td></tr>\n</table>\n",
				classical.prepareBodyStop(tag));
		tag.setSubmit("Go");
		assertTrue(classical.prepareBodyStop(tag).startsWith("<tr height='40' valign='middle'"));
		tag.setTailheight("25");
		assertTrue(classical.prepareBodyStop(tag).startsWith("<tr height='25' valign='middle'"));

		// The update tail is 10px by default and 37px with a reset button. An explicit 50px
		// overrides both, an empty tail style gives class='', and the tail color goes into the
		// bgcolor of the closing 3px row.
		GblockTag round = init("update", new GblockTag());
		BlockTheme update = BlockTheme.getTheme("update");
		assertTrue(update.prepareBodyStop(round).startsWith("</table>\n<tr height='10px' valign='bottom'"));
		round.setReset("Undo");
		assertTrue(update.prepareBodyStop(round).startsWith("</table>\n<tr height='37px' valign='bottom'"));
		round.setTailheight("50px");
		round.setTailstyle("");
		round.setTailcolor("#EEE");
		String stop = update.prepareBodyStop(round);
		assertTrue(stop, stop.startsWith("</table>\n<tr height='50px' valign='bottom' class=''>"));
		assertTrue(stop.endsWith("<tr height='3px' bgcolor=\"#EEE\"><td></td></tr>\n"));
	}
}
