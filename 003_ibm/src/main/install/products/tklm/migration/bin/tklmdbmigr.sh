#!/bin/sh
# Product script of the version 1 migration (MigrateTKLMV1; MigrateInstanceAndDb runs it, on Unix,
# from <install root>/migration, after tklminstmigr.sh, once for each step):
#   tklmdbmigr.sh <TKLM home> <old DB2 folder> <new DB2 folder> <instance owner> <database>
#                 <password> <instance owner home> migrateDb|setServerConfig
# The database server is PostgreSQL, at the host and port of $WAS_HOME/properties/sklm.properties
# (as for the stand-in db2); the owner signs in with the password.
#   migrateDb: opens the database on the new server through db2 ("activate database", the
#     stand-in checks that it answers) and checks that it holds the tables of the product
#     (KMT_METADATA).
#   setServerConfig: sets the service port of the server through db2 ("update dbm cfg using
#     SVCENAME", which the stand-in answers as done) and checks that the database answers on
#     that port.
# It writes what it did to migrate_tklmdbmigr.log in the folder it runs in (the tool adds that log
# to migrate.log), prints "Return=0" and exits 0; it exits 1 when a step fails.
LOG=migrate_tklmdbmigr.log
[ -f "$7/sqllib/db2profile" ] && . "$7/sqllib/db2profile"
PATH="$PATH:$WAS_HOME/bin"
export PATH
p() { sed -n "s/^$1=//p" "$WAS_HOME/properties/sklm.properties" | tail -1; }
PORT=$(p TKLM_DB_PORT)
sql() { PGPASSWORD="$6" psql -h "$(p Hostname)" -p "$PORT" -U "$4" -d "$5" -v ON_ERROR_STOP=1 -tA -c "$SQL" 2>> "$LOG"; }
STEP=$8
fail() { echo "tklmdbmigr $STEP: $1" | tee -a "$LOG"; exit 1; }
echo "tklmdbmigr: $STEP, database $5 of $4" > "$LOG"
case "$STEP" in
migrateDb)
	db2 activate database "$5" >> "$LOG" 2>&1 || fail "the database $5 does not answer"
	SQL="SELECT COUNT(*) FROM KMT_METADATA"
	N=$(sql "$@") || fail "the database $5 holds no product tables"
	echo "tklmdbmigr: KMT_METADATA holds $N rows" >> "$LOG" ;;
setServerConfig)
	db2 update dbm cfg using SVCENAME "$PORT" >> "$LOG" 2>&1 || fail "the server configuration cannot be set"
	SQL="SELECT current_setting('port')"
	P=$(sql "$@") || fail "the database $5 does not answer"
	[ "$P" = "$PORT" ] || fail "the server listens on port $P, not $PORT"
	echo "tklmdbmigr: the database $5 answers on port $P" >> "$LOG" ;;
*)
	fail "unknown step" ;;
esac
echo "Return=0"
