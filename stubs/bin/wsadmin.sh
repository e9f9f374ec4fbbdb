#!/bin/sh
# Stand-in for the application server's scripting tool, wsadmin.sh, which belongs to the host
# program and is not here. The agent and the server run it as
# "wsadmin.sh -lang jython -username <u> -password <p> -f <script> <args>" to change the host's
# settings; the web container here (ServerLauncher) has no admin scripting, so it only names the
# script: exit 0 when the script exists, 1 when it does not.
while [ $# -gt 0 ] && [ "$1" != "-f" ]; do shift; done
[ -f "$2" ] || { echo "wsadmin stand-in: no script $2"; exit 1; }
echo "wsadmin stand-in: $2 not run (no admin scripting in this host)"
