#!/bin/sh
# Starts the stand-in for the app's backend hosts (BackendServer.java) from the project root, in the
# foreground; arguments pass through (--log, --exit-on-eof, --certs-only). Ctrl-C stops it.
cd "$(dirname "$0")/../.." && exec java stubs/server/BackendServer.java "$@"
