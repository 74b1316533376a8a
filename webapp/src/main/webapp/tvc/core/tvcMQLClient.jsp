<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib uri="urn:tvc:core" prefix="core" %>
<html><head><title>MQL</title>
<core:clientAPI service="mql"/>
<script type="text/javascript">
function run() {
    mql.execMql(document.getElementById('command').value, function(r, ok) {
        document.getElementById('result').textContent = !ok ? r : r.failed == 'true' ? r.error : r.result;
        document.getElementById('time').textContent = ok ? r.executionTime + ' ms' : '';
    });
    return false;
}
</script></head>
<body><h1>MQL</h1>
<form onsubmit="return run();"><input type="text" id="command" size="80"/><input type="submit" value="Execute"/></form>
<pre id="result"></pre><p id="time"></p>
</body></html>
