<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib uri="urn:tvc:core" prefix="core" %>
<core:loginPage redirect="true"/>
<html><head><title><core:writeLoginPageTitle/></title></head>
<body><h1><core:writeLoginPageTitle/></h1>
<p class="error"><core:xmlEscape name="errorMessage" scope="request"/></p>
<form method="post" action="${pageContext.request.contextPath}/tvc-action/login">
<input type="hidden" name="destUrl" value="<core:xmlEscape value="${param.destUrl}"/>"/>
<label>User <input type="text" name="userName"/></label>
<label>Password <input type="password" name="password"/></label>
<input type="submit" value="Login"/>
</form>
</body></html>
