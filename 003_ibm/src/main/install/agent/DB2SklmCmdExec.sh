#!/bin/sh
# Runs one database command for the agent (AgentCmdExecLinUtil.db2ExecuteCommand), in this folder:
#   sh DB2SklmCmdExec.sh <instance home> <instance user> "<command>" <command folder> [<principal>]
# in the database instance's environment (its sqllib/db2profile, where there is one) and in the
# command folder, where there is one. Without an instance the commands are found on the PATH and
# in $WAS_HOME/bin, where the start puts the stand-ins of the database's command line.
[ -f "$1/sqllib/db2profile" ] && . "$1/sqllib/db2profile"
PATH="$PATH:$WAS_HOME/bin"
export PATH
[ -n "$4" ] && [ -d "$4" ] && cd "$4"
exec sh -c "$3"
