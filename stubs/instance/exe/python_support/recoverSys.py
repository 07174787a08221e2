#!/usr/bin/env python3
# Stand-in for recoverSys.py of a database instance (see README, "Stand-ins"). Recovers the data
# of the stopped instance from a data backup, given as
#   --command=RECOVER DATA ALL USING FILE ('<directory>/<backup name>') CLEAR LOG
#   --command=RECOVER DATA USING SOURCE '<SID>' USING BACKINT ('<backup name>') CLEAR LOG
# (--wait is accepted; it always waits). The backup is the set of files <prefix>_databackup*, the
# prefix being the given path for FILE and $HDB_STUB_HOME/sapcontrol/backint/<SID>/<backup name>
# for BACKINT (the store of this stand-in's backint). Each file must be readable and non-empty.
# It refuses while a process of the process list of the SAPControl stand-in
# ($HDB_STUB_HOME/sapcontrol/processes) is running (green). The last line reports "rc = <n>";
# the exit code is the same n.
import glob
import os
import re
import sys

FILE = re.compile(r"RECOVER DATA ALL USING FILE \('(.+)'\) CLEAR LOG$")
BACKINT = re.compile(r"RECOVER DATA USING SOURCE '(\w+)' USING BACKINT \('(.+)'\) CLEAR LOG$")


def recover(command, home):
    with_file = FILE.match(command)
    with_backint = BACKINT.match(command)
    if with_file:
        prefix = with_file.group(1)
    elif with_backint:
        prefix = os.path.join(home, "sapcontrol", "backint", with_backint.group(1), with_backint.group(2))
    else:
        print("ERROR: statement not supported: " + command)
        return 1
    processes = os.path.join(home, "sapcontrol", "processes")
    if os.path.exists(processes):
        with open(processes, encoding="utf-8") as state:
            if "SAPControl-GREEN" in state.read():
                print("ERROR: the instance is running, stop it before the recovery")
                return 1
    files = sorted(glob.glob(glob.escape(prefix) + "_databackup*"))
    if not files:
        print("ERROR: no data backup file " + prefix + "_databackup* found")
        return 1
    for name in files:
        if not os.path.isfile(name) or not os.access(name, os.R_OK) or os.path.getsize(name) == 0:
            print("ERROR: data backup file " + name + " is not readable or empty")
            return 1
        print("recovering data from " + name)
    return 0


def main(args):
    commands = [arg[len("--command="):] for arg in args if arg.startswith("--command=")]
    if not commands:
        print("usage: recoverSys.py --command=<RECOVER statement> [--wait]")
        return 2
    rc = recover(commands[0], os.environ.get("HDB_STUB_HOME", "hdbstub"))
    print("Recovery ended with rc = %d , statement: %s" % (rc, commands[0]))
    return rc


if __name__ == "__main__":
    sys.exit(main(sys.argv[1:]))
