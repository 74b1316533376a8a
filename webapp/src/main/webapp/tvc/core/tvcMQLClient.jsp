<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib uri="urn:tvc:core" prefix="core" %>
<html><head><title>MQL</title>
<core:clientAPI service="mql"/>
<script type="text/javascript">
function run() {
    mql.execMql(document.getElementById('command').value, function(r, ok) {
        document.getElementById('result').textContent = !ok ? r : r.failed == 'true' ? r.error : r.result;
        document.getElementById('time').textContent = ok ? r.executionTime + ' ms' : '';
        showHistory();
    });
    return false;
}
function showHistory() {
    var list = document.getElementById('history'), commands = mql.getMqlCommandHistory();
    list.innerHTML = '';
    for (var i = 0; i < commands.length; i++) {
        var item = document.createElement('li'), again = document.createElement('a'), remove = document.createElement('button');
        again.href = '#';
        again.textContent = commands[i];
        again.onclick = function() { document.getElementById('command').value = this.textContent; return run(); };
        remove.textContent = 'Remove';
        remove.onclick = function() { mql.removeFromHistory(this.previousSibling.textContent); showHistory(); };
        item.appendChild(again);
        item.appendChild(remove);
        list.appendChild(item);
    }
}
function clearHistory() {
    mql.clearHistory();
    showHistory();
}
</script></head>
<body onload="showHistory()"><h1>MQL</h1>
<form onsubmit="return run();"><input type="text" id="command" size="80"/><input type="submit" value="Execute"/></form>
<pre id="result"></pre><p id="time"></p>
<h2>History</h2><button onclick="clearHistory()">Clear history</button>
<ul id="history"></ul>
</body></html>
