<%@ page contentType="text/html; charset=UTF-8" %>
<!DOCTYPE html>
<html>
<head><title>Sign in</title></head>
<body>
<p>User ${sessionScope.uname} is already signed in in another session.</p>
<form method="post" action="LoginServlet">
<button type="submit" name="action" value="force">End the other session and continue</button>
<button type="submit" name="action" value="cancel">Cancel</button>
</form>
</body>
</html>
