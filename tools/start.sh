#!/usr/bin/env bash
# Starts the program: as Android would, creates the Application and launches MainActivity under
# Robolectric against the local back end, then prints the screen that shows and its texts.
set -euo pipefail
source "$(dirname "$0")/setup.sh"
cd "$root" && mvn -B -q test -Dtest=StartExample -Dsurefire.failIfNoSpecifiedTests=false
