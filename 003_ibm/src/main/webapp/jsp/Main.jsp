<%@ page contentType="text/html; charset=UTF-8" %>
<!DOCTYPE html>
<html>
<head><title>Home</title></head>
<body>
<h1>Home</h1>
<p>Signed in as ${sessionScope.uname}</p>
<p><a href="../ibm_security_logout?logoutExitPage=/login.jsp">Sign out</a></p>
</body>
</html>
