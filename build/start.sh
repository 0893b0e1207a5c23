#!/usr/bin/env bash
# Starts the venue API stand-in and the app under Robolectric (start/com/taldeno/venues/StartApp.kt);
# commands are read from standard input. Optional: VENUES_API_PORT (default: any free port).
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -q test-compile dependency:build-classpath -Dmdep.outputFile=target/start-classpath.txt -Dmdep.includeScope=test </dev/null
cp=$(cat target/start-classpath.txt)
allDir=$(dirname "$(tr ':' '\n' <<<"$cp" | grep '/android-all-' | head -1)")
exec java -Xmx2g -Drobolectric.usePreinstrumentedJars=false -Drobolectric.offline=true \
  -Drobolectric.dependency.dir="$allDir" \
  -Dvenues.api.port="${VENUES_API_PORT:-0}" \
  -cp "target/test-classes:target/classes:$cp" com.taldeno.venues.StartApp
