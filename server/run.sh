#!/usr/bin/env bash
# Starts or stops the back end on this machine: Debian's PostgreSQL and parse-server on
# http://localhost:1337/parse. `run.sh start` waits until the server answers (`run.sh start --fresh`
# first empties the database and the recorded pushes); `run.sh stop` ends both.
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
data=${DATA_DIR:-$here/data}
pg=$(ls /usr/lib/postgresql | sort -n | tail -1)

case ${1:-} in
start)
  mkdir -p "$data"
  # A server left running from before is ended first.
  if [ -f "$data/server.pid" ]; then
    kill "$(cat "$data/server.pid")" 2>/dev/null && sleep 1 || true
  fi
  pg_ctlcluster "$pg" main status >/dev/null 2>&1 || pg_ctlcluster "$pg" main start
  su postgres -c "psql -tAc \"SELECT 1 FROM pg_roles WHERE rolname='control'\"" | grep -q 1 ||
    su postgres -c "psql -c \"CREATE ROLE control LOGIN PASSWORD 'control'\""
  if [ "${2:-}" = --fresh ]; then
    su postgres -c "dropdb --if-exists control"
    rm -rf "${data:?}/files" "$data/pushes.jsonl"
  fi
  su postgres -c "psql -tAc \"SELECT 1 FROM pg_database WHERE datname='control'\"" | grep -q 1 ||
    su postgres -c "createdb -O control control"
  [ -d "$here/node_modules" ] || (cd "$here" && npm install --no-audit --no-fund)
  # parse-server keeps its files/ and logs/ in the folder it starts in.
  cd "$data"
  DATA_DIR=$data nohup node "$here/index.js" > "$data/server.log" 2>&1 &
  echo $! > "$data/server.pid"
  for _ in $(seq 1 60); do
    curl -sf http://localhost:1337/parse/health >/dev/null && exit 0
    sleep 1
  done
  cat "$data/server.log" >&2
  exit 1
  ;;
stop)
  [ -f "$data/server.pid" ] && kill "$(cat "$data/server.pid")" 2>/dev/null || true
  rm -f "$data/server.pid"
  pg_ctlcluster "$pg" main stop 2>/dev/null || true
  ;;
*)
  echo "usage: $0 start|stop" >&2
  exit 2
  ;;
esac
