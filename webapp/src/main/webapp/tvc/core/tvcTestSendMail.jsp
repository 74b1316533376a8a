<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib uri="urn:tvc:core" prefix="core" %>
<html><head><title>Test Send Mail</title></head>
<body><h1>Test Send Mail</h1>
<core:errors id="msg"><pre class="error"><core:xmlEscape name="msg"/></pre></core:errors>
<form method="post" action="${pageContext.request.contextPath}/tvc-action/testSendMail">
<input type="hidden" name="fromForm" value="true"/>
<label>SMTP host <input type="text" name="smtpHost" value="<core:xmlEscape name="smtpHost" scope="request"/>"/></label>
<label>SMTP port <input type="text" name="smtpPort" value="${smtpPort}"/></label>
<label>Sender <input type="text" name="sender" value="<core:xmlEscape name="sender" scope="request"/>"/></label>
<label>Recipient <input type="text" name="recipient" value="<core:xmlEscape name="recipient" scope="request"/>"/></label>
<label>Plain text <select name="plain"><option value="true">true</option><option value="false" ${plain ? '' : 'selected="selected"'}>false</option></select></label>
<input type="submit" value="Send"/>
</form>
</body></html>
