#!/bin/bash
# Starts the app under Robolectric, from its launcher activity, with the stub servers, and shows
# the home screen (or the screen named: TOP, FAVORITE, CART, SEARCH, MY_PAGE, or a deep link URI):
# prints its texts and writes a screenshot, target/screen.png. The build log is target/start.log.
#   build/start.sh [screen]
set -euo pipefail
cd "$(dirname "$0")/.."
out=$PWD/target
mkdir -p "$out"
if ! { build/prepare.sh && mvn -q -B test -DbuildDir="$out" -Dtest=AppLauncher \
        -Dsurefire.failIfNoSpecifiedTests=false -Dmsrc.screen="${1:-}" -Dmsrc.out="$out"; } > "$out/start.log" 2>&1; then
    tail -n 40 "$out/start.log"
    echo "start failed: see target/start.log" >&2
    exit 1
fi
cat "$out/screen.txt"
