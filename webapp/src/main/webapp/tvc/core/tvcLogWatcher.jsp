<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib uri="urn:tvc:core" prefix="core" %>
<html><head><title>Log Watcher</title>
<core:clientAPI service="logWatcher"/>
<script type="text/javascript">
var id = logWatcher.begin();
function show(messages, ok) {
    if (ok && messages) {
        var out = document.getElementById('log');
        for (var i = 0; i < messages.length; i++) {
            var m = messages[i];
            out.textContent += m.level + ' ' + m.logger + ' [' + m.user + '] ' + m.message + '\n';
        }
    }
    setTimeout(poll, 2000);
}
function poll() {
    logWatcher.getMessages(id, show);
}
function setLevel() {
    var conf = logWatcher.getConfig(id) || {};
    conf.level = document.getElementById('level').value;
    logWatcher.configure(id, conf);
    return false;
}
window.onload = poll;
window.onunload = function() { logWatcher.end(id); };
</script></head>
<body><h1>Log Watcher</h1>
<form onsubmit="return setLevel();"><select id="level"><option>DEBUG</option><option>INFO</option><option>WARN</option><option>ERROR</option></select><input type="submit" value="Level"/></form>
<pre id="log"></pre>
</body></html>
