#!/bin/sh
# Product script of the version 1 migration (MigrateTKLMV1; MigrateSchema runs it, on Unix, from
# <install root>/migration):
#   dbtklmupd.sh <log> <instance owner> <database> <database user> <password> <instance owner home>
# It runs the schema update tklmupdsql.db2 (in this folder) on the database, signed in as the
# database user with the password. The database server is PostgreSQL, at the host and port of
# $WAS_HOME/properties/sklm.properties (as for the stand-in db2). The statements and their output
# go to <log> in the folder it runs in (the tool adds that log to migrate.log). It prints
# "Return=0" and exits 0, or exits 1 at the first statement that fails.
p() { sed -n "s/^$1=//p" "$WAS_HOME/properties/sklm.properties" | tail -1; }
if PGPASSWORD="$5" psql -h "$(p Hostname)" -p "$(p TKLM_DB_PORT)" -U "$4" -d "$3" -v ON_ERROR_STOP=1 -e \
	-f "$(dirname "$0")/tklmupdsql.db2" > "$1" 2>&1; then
	echo "dbtklmupd: the schema of $3 is updated" | tee -a "$1"
	echo "Return=0"
else
	echo "dbtklmupd: the schema update of $3 failed" | tee -a "$1"
	exit 1
fi
