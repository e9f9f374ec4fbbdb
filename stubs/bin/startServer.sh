#!/bin/sh
# Stand-in for the application server's startServer.sh <server>, which belongs to the host program
# and is not here: it starts the web container (com.ibm.ws.runtime.ServerLauncher, as .ci/start
# does) on the install $WAS_HOME in the background and keeps its process id in
# $WAS_HOME/logs/<server>.pid for stopServer.sh. The classes come from CLASSPATH, the web
# application from SKLM_WEBAPP (else 003_ibm/src/main/webapp of the tree whose target/ holds the
# install), the schema scripts from HOME and the port from SKLM_HTTP_PORT, as for .ci/start.
WAS_HOME=$(cd "$WAS_HOME" && pwd) || exit 1
export WAS_HOME
S=${1:-server1}
mkdir -p "$WAS_HOME/logs"
nohup java -Djava.security.properties="$WAS_HOME/config/java.security" -Duser.registry.file="$WAS_HOME/config/users.txt" \
	-Dconfig.authorization.file="$WAS_HOME/config/authorization.txt" com.ibm.ws.runtime.ServerLauncher \
	"${SKLM_WEBAPP:-$WAS_HOME/../../003_ibm/src/main/webapp}" "$WAS_HOME/web.p12" changeit > "$WAS_HOME/logs/$S.out" 2>&1 &
echo $! > "$WAS_HOME/logs/$S.pid"
echo "$S started, process id $!"
