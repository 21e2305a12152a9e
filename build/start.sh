#!/usr/bin/env bash
# The start: builds the app and its tests, runs the backend stand-in (stubs/server) as a process of its own,
# then MainActivity under Robolectric (app.StartApp), which plays the page's part: it reads bridge calls,
# one `method(arg, ...)` a line, from the file given, or from standard input.
# Lines that start with "!" are what the person at the device does (see StartApp). --tv runs it as a TV.
#   bash build/start.sh build/example-calls.txt      or      echo 'info()' | bash build/start.sh --tv
set -euo pipefail
cd "$(dirname "$0")/.."
tv=false
[ "${1:-}" = --tv ] && { tv=true; shift; }
[ $# -gt 0 ] && exec < "$1"
mvn -q test-compile dependency:build-classpath -Dmdep.outputFile=target/test.classpath -Dmdep.includeScope=test >&2 </dev/null
coproc SERVER { exec java stubs/server/BackendServer.java --exit-on-eof 2>target/stub-server.log; }
trap 'kill "$SERVER_PID" 2>/dev/null || true' EXIT
while read -r line <&"${SERVER[0]}"; do
  case "$line" in "BackendServer ready"*) break ;; esac
done
java -Dstart.tv=$tv -Dnetcheck.hosts=127.0.0.1 -Dssdp.address=127.0.0.1 -Drobolectric.usePreinstrumentedJars=false -Djdk.net.hosts.file=stubs/server/hosts \
  -Djavax.net.ssl.trustStore=target/stub-certs/truststore.p12 \
  -cp "target/test-classes:target/classes:$(cat target/test.classpath)" org.junit.runner.JUnitCore app.StartApp
