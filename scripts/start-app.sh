#!/bin/sh
# Starts the app as its host would: builds if needed, then runs se.synenia.media.reader.host.AppStart outside surefire,
# which starts the stand-in content server with stubs/data and the app under Robolectric, prints the visible start
# page and writes target/start-page.png. Optional argument: a deep-link URI handed to StartPageActivity.
set -e
cd "$(dirname "$0")/.."
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt -Dmdep.includeScope=test
exec java -Drobolectric.usePreinstrumentedJars=false -Xmx3g --add-opens java.base/java.io=ALL-UNNAMED \
  -cp "target/test-classes:target/classes:target/test-aar-classes:$(cat target/cp.txt)" \
  se.synenia.media.reader.host.AppStart "$@"
