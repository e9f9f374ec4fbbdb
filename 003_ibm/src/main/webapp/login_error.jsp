<%@ page contentType="text/html; charset=UTF-8" %>
<!DOCTYPE html>
<html>
<head><title>Sign in</title></head>
<body>
<p>The user ID or password is not valid, or the user is locked out.</p>
<p><a href="login.jsp">Sign in</a></p>
</body>
</html>
