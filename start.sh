#!/usr/bin/env bash
# Builds the app and starts it in Robolectric with the server stand-in; commands come from the file
# named as the first argument, or from standard input (see README).
set -euo pipefail
cd "$(dirname "$0")"
mvn -B -q -DskipTests test-compile
# the class path apart: its aar filter would also reach the build's own copy of the aars
mvn -B -q dependency:build-classpath -Dmdep.outputFile=target/classpath.txt -DexcludeTypes=aar
# Robolectric closes a file descriptor through java.io; java.util lets the device see when the app's timers fall due
exec java --add-opens java.base/java.io=ALL-UNNAMED --add-opens java.base/java.util=ALL-UNNAMED -Drobolectric.usePreinstrumentedJars=false -Dscript="${1:-}" \
  -cp "target/test-classes:target/classes:$(cat target/classpath.txt)" \
  org.junit.runner.JUnitCore com.welvotor.ielts.vocabulary.StartApp
