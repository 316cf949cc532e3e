#!/bin/bash
# Starts the assembled IDE (the Eclipse IDE workbench with the project's plug-ins) with the log on the console.
# Usage: start.sh <workspace folder> [more Eclipse arguments]; JVM options in IDE_JAVA_OPTS. Needs DISPLAY.
set -euo pipefail
[ $# -ge 1 ] || { echo "usage: $0 <workspace> [eclipse args...]" >&2; exit 2; }
here=$(cd "$(dirname "$0")" && pwd)
ws=$1; shift
exec java ${IDE_JAVA_OPTS:-} -jar "$here"/plugins/org.eclipse.equinox.launcher-*.jar \
  -install "$here" -configuration "$here/configuration" -data "$ws" -consoleLog -nosplash "$@"
