#!/bin/sh
# Product script of the version 1 migration (MigrateTKLMV1; MigrateDataInDb runs it, on Unix, from
# <install root>/migration, after it wrote the rollover tasks still to come):
#   recreatetask.sh <TIP home> <admin> <password> <task file> <log>
# Each line of the task file, "taskId","name",type,"alias","yyyy-MM-dd", is a rollover task of
# version 1. The script adds it on the new server, which serves the migrated database and must be
# running, with the admin command of its type, run by the command console (classes from CLASSPATH,
# WAS_HOME the TIP home) as <admin>: type 0 the LTO rollover of the key group named <alias>
# (tklmKeyGroupDefaultRolloverAdd), 1 and 2 the system and partner default rollover of the 3592
# certificate <alias> (tklmCertDefaultRolloverAdd). Each command and its output go to <log>, with
# a line FAILURE=<output> for a command that fails, which the tool reads. It prints "Return=0".
WAS_HOME="$1" ADMIN="$2" PASSWORD="$3" LOG="$5"
export WAS_HOME
: > "$LOG"
while IFS= read -r line; do
	[ -n "$line" ] || continue
	type=$(printf '%s\n' "$line" | sed 's/^".*",\([0-9]*\),".*",".*"$/\1/')
	alias=$(printf '%s\n' "$line" | sed 's/^".*",[0-9]*,"\(.*\)",".*"$/\1/')
	date=$(printf '%s\n' "$line" | sed 's/^.*,"\([^"]*\)"$/\1/')
	if [ "$type" = 0 ]; then
		set -- tklmKeyGroupDefaultRolloverAdd -usage LTO -keyGroupName "$alias" -effectiveDate "$date"
	else
		set -- tklmCertDefaultRolloverAdd -usage 3592 -alias "$alias" -certDefaultType "$type" -effectiveDate "$date"
	fi
	echo "$*" >> "$LOG"
	if ! out=$(java com.ibm.websphere.management.cmdframework.CommandConsole -username "$ADMIN" -password "$PASSWORD" "$@" < /dev/null 2>&1); then
		echo "FAILURE=$(printf '%s\n' "$out" | tail -n 1)" >> "$LOG"
	fi
	printf '%s\n' "$out" >> "$LOG"
done < "$4"
echo "Return=0"
