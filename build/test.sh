#!/bin/bash
# Builds the app and runs its tests (Robolectric).
set -euo pipefail
cd "$(dirname "$0")/.."
build/prepare.sh
mvn -q -B test "$@"
