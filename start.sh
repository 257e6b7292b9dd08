#!/usr/bin/env bash
# Starts the app under Robolectric against the replacement web APIs in stubs/webapi, prints what
# the first screen shows and writes target/screenshot.png. Usage: bash start.sh [port]
set -euo pipefail
cd "$(dirname "$0")"
port=${1:-8089}
log=$(mktemp)
java stubs/webapi/WebApiServer.java "$port" > "$log" 2>&1 &
server=$!
trap 'kill $server 2>/dev/null; rm -f "$log"' EXIT
until grep -q listening "$log"; do
    kill -0 $server 2>/dev/null || { cat "$log"; exit 1; }
    sleep 0.2
done
mvn -B -q test -Pstart -Dpexels.url="http://127.0.0.1:$port/v1/" -Dpixabay.url="http://127.0.0.1:$port/api/"
