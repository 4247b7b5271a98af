/*
 * Fetches each of the six theme pages under /module/theme from the running web app with a client
 * that is not signed in. It checks that the rendered HTML contains given fragments. The fragments
 * pin the exact script calls and table markup each theme emits, including the escaped name value,
 * row heights, cell classes and tail rows. When a fragment is missing, page fails with the theme,
 * the fragment and the full page text.
 */
package cn.rensaza.plugin.web.tag.theme;

import static org.junit.Assert.assertTrue;

import cn.rensaza.common.web.WebServer.Client;

import org.junit.Test;

/** Job B1: the six block pages of module/theme, through the running web app. */
public class BlockJobsTest {

	private static String page(String theme, String... parts) throws Exception {
		String text = new Client().get("/module/theme/" + theme + ".jsp").text();
		for (String part : parts)
			assertTrue(theme + " lacks " + part + ":\n" + text, text.contains(part));
		return text;
	}

	@Test
	public void b1SixThemesRenderTheirBlocks() throws Exception {
		// The hidden id field appears once in classical and twice in compare, once for each value
		// column.
		String hidden = "<input type='hidden' name='id' value='7'>";
		// classical (no theme attribute): two columns in one row, the page's head style wins over title-row
		page("classical", "frame_beginBlockHead('person', 7, '', '60%', '', '1', '','frame-body');",
				"frame_prepareBlockTitle( 'left','','my-head','','/script/title/frame-icon.gif','Person');",
				"frame_beginBlockBody('person', 7, 'none','','frame-body');",
				"<tr height='32'>\n<td class='framerow'>Name</td>\n<td class='framerow'><input type='text' name='name' value='Wang &lt;Wu&gt;'></td>\n\n<td class='framerow'>City</td>",
				hidden, "<tr height='40' valign='middle' class='tailrow'>\n<td align='center' colspan='4'>\n<input type='submit' class='menu' value='Save'>\n</td></tr>\n</table>\n</td></tr>\n</table>");
		// For query only the buttons are checked, with the theme's default labels.
		page("query", "<input type='submit' class='menu' value='查 询'>&nbsp;&nbsp;<input type='reset' class='menu' value='重 填'>");
		// View passes an empty border to the head and the body, and renders rows 22 high with
		// labelcell labels.
		page("view", "frame_beginBlockHead('person', 7, '', '60%', '', '', '','frame-body');",
				"frame_beginBlockBody('person', 7, '','','frame-body');", "<tr height='22'>\n<td class='labelcell'>Name</td>");
		// Print uses the print head and body calls, with title-row as the head style and print as
		// the class.
		page("print", "frame_beginPrintBlockHead('person', 7, '', '60%');",
				"frame_prepareBlockTitle( 'left','','title-row','','','Person');",
				"frame_beginPrintBlockBody('person', 7, '1', '','','print');");
		// Compare has three columns: field, record and changed value. The city that differs is
		// shown in red in both value cells, and the tail spans 3 columns.
		page("compare", "<td>字段名称</td>\n<td>记录内容</td>\n<td>修改后内容</td>",
				"<td>Name</td>\n<td><input type='text' name='name' value='Wang &lt;Wu&gt;'></td>\n<td><input type='text' name='name' value='Wang &lt;Wu&gt;'></td>",
				"<td><input type='text' name='city' value='Beijing' style='color:#FF0000'></td>\n<td><input type='text' name='city' value='Shanghai' style='color:#FF0000'></td>",
				hidden + "\n" + hidden, "<td align='center' colspan='3'>");
		// Update uses the round block calls, and its tail row is 37px high because the page has a
		// reset button.
		page("update", "frame_beginRoundBlockHead('person', 7, '', '60%', '', '#FFFFFF', 'roundheadrow');",
				"frame_prepareBlockTitle( 'center','','roundheadrow','','','Person');",
				"</table>\n<tr height='37px' valign='bottom' class='roundtailrow'>",
				"value='Save'>&nbsp;&nbsp;<input type='reset' class='menu' value='Undo'>",
				"<tr height='3px' class=\"roundtailrow\"><td></td></tr>", "frame_endRoundBlockHead('', '#FFFFFF', 'roundtailrow');");
	}
}
