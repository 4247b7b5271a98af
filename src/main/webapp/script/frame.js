// The plainest frame_* functions the block themes call: each writes the table it opens
// with the values it is given; the tags write the rows and the closing tags.
function frame_table(id, attrs) {
	var html = "<table id='" + id + "'";
	for (var key in attrs) {
		if (attrs[key] != null && attrs[key] !== '') html += " " + key + "='" + attrs[key] + "'";
	}
	document.write(html + ">");
}
function frame_beginBlockHead(name, recordId, align, width, height, border, bordercolor, styleClass) {
	frame_table(name, {'data-record': recordId, align: align, width: width, height: height,
		border: border, bordercolor: bordercolor, 'class': styleClass});
}
function frame_prepareBlockTitle(headalign, headheight, headstyle, headcolor, icon, caption) {
	document.write("<tr class='" + headstyle + "' height='" + headheight + "' bgcolor='" + headcolor + "'><td align='"
		+ headalign + "'>" + (icon ? "<img src='" + icon + "'> " : "") + caption + "</td></tr>");
}
function frame_beginBlockBody(name, recordId, bordercolor, nowrap, styleClass) {
	frame_beginPrintBlockBody(name, recordId, bordercolor == 'none' ? '0' : '1', bordercolor, nowrap, styleClass);
}
function frame_beginPrintBlockHead(name, recordId, align, width) {
	frame_table(name, {'data-record': recordId, align: align, width: width});
}
function frame_beginPrintBlockBody(name, recordId, border, bordercolor, nowrap, styleClass) {
	frame_table(name + '-body', {width: '100%', border: border, bordercolor: bordercolor == 'none' ? '' : bordercolor,
		nowrap: nowrap, 'class': styleClass});
}
function frame_beginRoundBlockHead(name, recordId, align, width, bordercolor, bgcolor, headstyle) {
	frame_table(name, {'data-record': recordId, align: align, width: width, border: '1',
		bordercolor: bordercolor, bgcolor: bgcolor, 'class': headstyle});
}
function frame_beginRoundBlockBody(name, recordId, bordercolor, nowrap, styleClass) {
	frame_beginBlockBody(name, recordId, bordercolor, nowrap, styleClass);
}
function frame_endRoundBlockHead(bordercolor, bgcolor, tailstyle) {
	document.write("</table>");
}
