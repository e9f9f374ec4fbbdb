#!/bin/sh
# Product script of the version 1 migration (MigrateTKLMV1; MigrateInstanceAndDb runs it, on Unix,
# from <install root>/migration, before tklmdbmigr.sh):
#   tklminstmigr.sh <TKLM home> <old DB2 folder> <new DB2 folder> <instance owner> <database>
#                   <password> <instance owner home>
# It moves the database instance of the owner from the old database server to the new one. Here
# the database server is PostgreSQL, at the host and port of $WAS_HOME/properties/sklm.properties
# (as for the stand-in db2), and its instance is the sign-in of the owner: the script lets the
# database go through db2 ("deactivate database", the stand-in checks that it answers) and checks
# that the owner signs in to the server with the password. It writes what it did to
# migrate_tklmdbmigr.log in the folder it runs in (the tool adds that log to migrate.log), prints
# "Return=0" and exits 0; it exits 1 when a step fails.
LOG=migrate_tklmdbmigr.log
[ -f "$7/sqllib/db2profile" ] && . "$7/sqllib/db2profile"
PATH="$PATH:$WAS_HOME/bin"
export PATH
p() { sed -n "s/^$1=//p" "$WAS_HOME/properties/sklm.properties" | tail -1; }
echo "tklminstmigr: instance of $4 ($2 to $3), database $5" > "$LOG"
db2 deactivate database "$5" >> "$LOG" 2>&1 || { echo "tklminstmigr: the database $5 does not answer" | tee -a "$LOG"; exit 1; }
V=$(PGPASSWORD="$6" psql -h "$(p Hostname)" -p "$(p TKLM_DB_PORT)" -U "$4" -d "$5" -tAc 'SELECT version()' 2>> "$LOG") ||
	{ echo "tklminstmigr: $4 cannot sign in to the database server" | tee -a "$LOG"; exit 1; }
echo "tklminstmigr: $4 signs in to $V" >> "$LOG"
echo "Return=0"
