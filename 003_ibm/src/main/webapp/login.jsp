<%@ page contentType="text/html; charset=UTF-8" %>
<!DOCTYPE html>
<html>
<head><title>Sign in</title></head>
<body>
<h1>Sign in</h1>
<form method="post" action="j_security_check">
<p><label>User ID <input type="text" name="j_username" autofocus></label></p>
<p><label>Password <input type="password" name="j_password"></label></p>
<p><input type="submit" value="Sign in"></p>
</form>
</body>
</html>
