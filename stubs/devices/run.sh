#!/usr/bin/env bash
# Runs a command (for example the start: bash build/start.sh stubs/devices/dlna-calls.txt) beside the device
# stand-ins (CastReceiver.java, DlnaRenderer.java), inside a network namespace of its own whose only interface is
# the loopback, with the multicast routes on it: the app's SSDP search to 239.255.255.250:1900 reaches the stand-in
# renderer there, and no packet leaves this machine. As root (unshare -n). Without a command it runs the stand-ins
# alone until Ctrl-C. Their lines (one per command they get) go to target/<name>.out and are shown at the end.
set -euo pipefail
here="$(cd "$(dirname "$0")" && pwd)"
if [ "${STUB_DEVICES_NETNS:-}" != 1 ]; then exec env STUB_DEVICES_NETNS=1 unshare -n bash "$here/run.sh" "$@"; fi
cd "$here/../.."
ip link set lo up
ip route add 224.0.0.0/4 dev lo src 127.0.0.1
mkdir -p target
pids=""
for d in CastReceiver DlnaRenderer; do
  java "stubs/devices/$d.java" >"target/$d.out" 2>"target/$d.log" &
  pids="$pids $!"
done
trap 'kill $pids 2>/dev/null || true' EXIT
for d in CastReceiver DlnaRenderer; do
  for i in $(seq 100); do grep -q "^$d ready" "target/$d.out" && break; sleep 0.2; done
  grep "^$d ready" "target/$d.out" || { echo "$d did not start: see target/$d.log" >&2; exit 1; }
done
if [ $# -eq 0 ]; then wait; exit; fi
status=0
"$@" || status=$?
for d in CastReceiver DlnaRenderer; do echo "--- $d (target/$d.out)"; tail -n +2 "target/$d.out"; done
exit $status
