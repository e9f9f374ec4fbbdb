#!/bin/sh
# Product script of the version 1 migration (MigrateTKLMV1; PostMigrationTasks runs it, on Unix,
# from <install root>/migration, after the data migration):
#   dbtklmpostmigration.sh <log> <instance owner> <database> <database user> <password>
#                          <instance owner home>
# It sets the schema version of the database to 2 (KMT_METADATA, SchemaMajorVersion), signed in as
# the database user with the password. The database server is PostgreSQL, at the host and port of
# $WAS_HOME/properties/sklm.properties (as for the stand-in db2). The statements and their output
# go to <log> in the folder it runs in (the tool adds that log to migrate.log). It prints
# "Return=0" and exits 0, or exits 1 when a statement fails.
p() { sed -n "s/^$1=//p" "$WAS_HOME/properties/sklm.properties" | tail -1; }
if PGPASSWORD="$5" psql -h "$(p Hostname)" -p "$(p TKLM_DB_PORT)" -U "$4" -d "$3" -v ON_ERROR_STOP=1 -1 -e > "$1" 2>&1 <<'SQL'
DELETE FROM KMT_METADATA WHERE PROPERTY_NAME = 'SchemaMajorVersion';
INSERT INTO KMT_METADATA (PROPERTY_NAME, PROPERTY_VALUE) VALUES ('SchemaMajorVersion', '2');
SQL
then
	echo "dbtklmpostmigration: the schema version of $3 is 2" | tee -a "$1"
	echo "Return=0"
else
	echo "dbtklmpostmigration: the schema version of $3 cannot be set" | tee -a "$1"
	exit 1
fi
