#!/usr/bin/env bash
# Starts the program: stubs/api-server on 127.0.0.1, then the app under Robolectric on the launcher
# activity of the manifest (src/test/.../ProgramStart.kt); prints the screen's texts and writes
# target/screen.png.
set -euo pipefail
cd "$(dirname "$0")"
mvn -B -q test -Dtest=ProgramStart -Dsurefire.failIfNoSpecifiedTests=false "$@"
