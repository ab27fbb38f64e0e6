#!/usr/bin/env bash
# Starts the app: the stand-in server (stubs/), then MainActivity from the manifest's launcher
# intent under Robolectric, with remote config read from stubs/standin.properties. The screen it
# shows is written to target/screen.png.
set -euo pipefail
cd "$(dirname "$0")"
java stubs/server/StandInServer.java &
server=$!
trap 'kill $server' EXIT
mvn -q -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
echo "screen: target/screen.png"
