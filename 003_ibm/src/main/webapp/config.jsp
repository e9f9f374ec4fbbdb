<%@ page contentType="text/html; charset=UTF-8" %>
<!DOCTYPE html>
<html>
<head><title>Configuration</title></head>
<body>
<p>This server has no valid licence yet: the initial configuration is required before signing in.</p>
</body>
</html>
