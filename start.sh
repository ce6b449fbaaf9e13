#!/usr/bin/env bash
# Starts the app as a user would: the backend stand-in on this machine, then the app under Robolectric (the device's
# part) from its launcher intent, with supervisor.server pointed at the stand-in. The first screen is written to
# target/start-screen.png.
set -euo pipefail
cd "$(dirname "$0")"
python3 stubs/server/server.py --port 8089 &
server=$!
trap 'kill $server' EXIT
mvn -B -q test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false -Dsupervisor.server=http://127.0.0.1:8089
