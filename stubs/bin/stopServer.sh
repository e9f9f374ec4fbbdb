#!/bin/sh
# Stand-in for the application server's stopServer.sh <server> [-username <u> -password <p>],
# which belongs to the host program and is not here: it stops the web container that
# startServer.sh started, by the process id kept in $WAS_HOME/logs/<server>.pid, and waits for it
# to end (exit 1 when there is no such process).
S=${1:-server1}
PID=$(cat "$WAS_HOME/logs/$S.pid" 2>/dev/null) && kill "$PID" 2>/dev/null || { echo "$S is not running"; exit 1; }
while kill -0 "$PID" 2>/dev/null; do sleep 1; done
rm -f "$WAS_HOME/logs/$S.pid"
echo "$S stopped"
