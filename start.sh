#!/usr/bin/env bash
# Starts the stand-in server (stubs/server), then the app (showName) under Robolectric pointed at it;
# prints the visible texts of the screen the app opens and the path of its screenshot.
set -euo pipefail
cd "$(dirname "$0")"
port="${PORT:-8080}"
mvn -B -q install -DskipTests
java -jar stubs/server/target/stubs-server-1.0.jar "$port" &
server=$!
trap 'kill $server' EXIT
until (exec 3<>"/dev/tcp/127.0.0.1/$port") 2>/dev/null; do sleep 0.2; done
mvn -B -q -o -pl app surefire:test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false \
  -Dserver.base="http://127.0.0.1:$port/" -Dscreenshot="$PWD/app/target/screenshot.png" -DtrimStackTrace=false
