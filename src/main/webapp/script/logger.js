// The plainest log script of the monitor: /monitor.service?txn-code=logtrace answers a page whose
// script builds parent.LogData entries and calls parent.showLogger(list); each entry becomes a row of table 'logger'.
function LogData(txnCode, txnName, txnType, userName, flowNo, errCode, errDesc, startTime, stopTime) {
	this.values = [txnCode, txnName, txnType, userName, flowNo, errCode, errDesc,
		new Date(startTime).toLocaleString(), stopTime - startTime];
}
function showLogger(list) {
	var table = document.getElementById('logger');
	for (var i = 0; i < list.length; i++) {
		var row = table.insertRow(-1);
		for (var j = 0; j < list[i].values.length; j++) row.insertCell(-1).appendChild(document.createTextNode(list[i].values[j]));
	}
}
