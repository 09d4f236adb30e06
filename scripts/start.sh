#!/bin/bash
# The start: builds the app, starts Debian's mosquitto and the panel and API stand-ins
# (stubs/panelstandin) on this machine, then runs the app under Robolectric (see Launcher), which
# reads commands on standard input. An optional argument is the QR payload that the login reads.
# The app restarts itself once registered: it is then run again, as the phone would.
set -e
cd "$(dirname "$0")/.."
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt -Dmdep.includeScope=test </dev/null >&2
CP="target/test-classes:target/classes:$(cat target/classpath.txt)"
if ! (exec 3<>/dev/tcp/127.0.0.1/1883) 2>/dev/null; then
  mosquitto -p 1883 >target/mosquitto.log 2>&1 &
  sleep 1
fi
if ! (exec 3<>/dev/tcp/127.0.0.1/8080) 2>/dev/null; then
  java -cp "$CP" panelstandin.PanelStandIn stubs/panel-data.json tcp://127.0.0.1:1883 8080 92 target/panel >target/panel.log 2>&1 &
  PANEL=$!
  trap 'kill $PANEL 2>/dev/null' EXIT
  for i in $(seq 50); do (exec 3<>/dev/tcp/127.0.0.1/8080) 2>/dev/null && break; sleep 0.2; done
fi
rm -f target/relaunch
while :; do
  java -Drobolectric.usePreinstrumentedJars=false --add-opens java.base/java.io=ALL-UNNAMED ${1:+-Dqr="$1"} -cp "$CP" com.ralravan.panelclient.Launcher || true
  [ -f target/relaunch ] || break
  rm -f target/relaunch
  echo "(the app restarted itself: starting it again)"
done
