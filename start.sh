#!/usr/bin/env bash
# Builds the app and starts it in Robolectric with the server stand-in; commands come from the file
# named as the first argument, or from standard input (see README).
set -euo pipefail
cd "$(dirname "$0")"
mvn -B -q -DskipTests test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt -DexcludeTypes=aar
exec java -Drobolectric.usePreinstrumentedJars=false -Dscript="${1:-}" \
  -cp "target/test-classes:target/classes:$(cat target/classpath.txt)" \
  org.junit.runner.JUnitCore com.welvotor.ielts.vocabulary.StartApp
