#!/usr/bin/env bash
# Installs what a new machine lacks (aapt, Android's framework resources, PostgreSQL, the server's
# node modules) and starts the back end, on an empty database when FRESH is set. Sourced by
# tools/test.sh and tools/start.sh, which stop the back end again when they end.
root=$(cd "$(dirname "${BASH_SOURCE[0]}")/.." && pwd)
missing=()
command -v aapt >/dev/null || missing+=(aapt)
[ -f /usr/share/android-framework-res/framework-res.apk ] || missing+=(android-framework-res)
command -v pg_ctlcluster >/dev/null || missing+=(postgresql)
if [ ${#missing[@]} -gt 0 ]; then
  apt-get update -q && DEBIAN_FRONTEND=noninteractive apt-get install -y -q "${missing[@]}"
fi
[ -d "$root/server/node_modules" ] || (cd "$root/server" && npm ci --no-audit --no-fund)
"$root/server/run.sh" start ${FRESH:+--fresh}
trap '"$root/server/run.sh" stop' EXIT
