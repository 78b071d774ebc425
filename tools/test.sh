#!/usr/bin/env bash
# Builds the app and runs all its tests against the local back end.
set -euo pipefail
FRESH=1 source "$(dirname "$0")/setup.sh"
cd "$root" && mvn -B test
