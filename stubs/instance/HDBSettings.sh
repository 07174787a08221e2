#!/bin/sh
# Stand-in for HDBSettings.sh of a database instance (see README, "Stand-ins"): runs the given
# command in the instance's environment (DIR_INSTANCE = this directory, exe and
# exe/python_support on PATH, exe/python_support on PYTHONPATH for the hdbcli stand-in, no
# bytecode files written there). A Python script is run with python3; named without a directory,
# it is looked up on that PATH.
DIR_INSTANCE=$(cd "$(dirname "$0")" && pwd)
PATH="$DIR_INSTANCE/exe:$DIR_INSTANCE/exe/python_support:$PATH"
PYTHONPATH="$DIR_INSTANCE/exe/python_support${PYTHONPATH:+:$PYTHONPATH}"
PYTHONDONTWRITEBYTECODE=1
export DIR_INSTANCE PATH PYTHONPATH PYTHONDONTWRITEBYTECODE
case "$1" in
*/*.py)
	exec python3 "$@" ;;
*.py)
	script=$(command -v "$1") || { echo "$1: not found" >&2; exit 127; }
	shift
	exec python3 "$script" "$@" ;;
*)
	exec "$@" ;;
esac
