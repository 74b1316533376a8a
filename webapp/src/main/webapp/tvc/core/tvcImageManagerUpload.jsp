<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib uri="urn:tvc:core" prefix="core" %>
<html><head><title>Upload</title></head>
<body><h1>Upload</h1>
<form method="post" enctype="multipart/form-data" action="<core:imageManagerAction path="/imgPerformUpload"/>">
<input type="file" name="file" multiple="multiple"/><input type="submit" value="Upload"/>
</form>
<core:imageManagerDropzone/>
</body></html>
