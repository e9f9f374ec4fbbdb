#!/bin/sh
# Product script of the version 1 migration (MigrateTKLMV1; MigrateUtil.validateTipPassword runs it
# before any step, from <install root>/migration):
#   tipconnect.sh <new TIP home> <TIP home> <user> <password>
# It checks that the user signs in to the application server of <TIP home> with the password, as
# the sign-in of the host does: the users file <TIP home>/config/users.txt holds one user a line,
# "name:password:groups" ('#' starts a comment, names match in any case). It prints "Return=0" and
# exits 0 when the sign-in succeeds, and exits 1 when it does not.
F="$2/config/users.txt"
[ -f "$F" ] || { echo "tipconnect: $F does not exist"; exit 1; }
if U="$3" P="$4" awk '
	{ sub(/^[ \t]+/, ""); sub(/[ \t\r]+$/, "") }
	$0 == "" || /^#/ { next }
	{ i = index($0, ":"); name = i ? substr($0, 1, i - 1) : $0; rest = i ? substr($0, i + 1) : ""
	  j = index(rest, ":"); pw = j ? substr(rest, 1, j - 1) : rest
	  if (tolower(name) == tolower(ENVIRON["U"])) ok = (pw == ENVIRON["P"]) }
	END { exit !ok }' "$F"; then
	echo "tipconnect: $3 signed in to $2"
	echo "Return=0"
else
	echo "tipconnect: $3 cannot sign in to $2 (wrong user or password)"
	exit 1
fi
