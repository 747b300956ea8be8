#!/usr/bin/env bash
# Starts the device stand-in (stubs/src/stubs/DeviceStub.java) behind a socat pseudo-terminal
# pair: the program's end is PORT (default /dev/ttyUSB0, which the port panel then lists), the
# stand-in's end is a second pty. socat stays up when the stand-in stops, so a stopped and
# restarted stand-in meets the program on the same port. Build first (see README).
# Usage: stubs/device.sh [--port PORT] [stand-in options: --password TEXT --capacity N ...]
set -euo pipefail
cd "$(dirname "$0")/.."
port=/dev/ttyUSB0
if [ "${1:-}" = "--port" ]; then port=$2; shift 2; fi
dev=/tmp/st-device-$(basename "$port")
if ! pgrep -f "link=$port " >/dev/null; then
	socat pty,raw,echo=0,link="$port" pty,raw,echo=0,link="$dev" &
	for _ in $(seq 50); do [ -e "$dev" ] && break; sleep 0.1; done
fi
exec java -cp target/st-konfigurator.jar:target/test-classes stubs.DeviceStub "$dev" "$@"
