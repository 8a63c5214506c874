#!/usr/bin/env bash
# Starts the stand-ins of stubs/ on 127.0.0.1 (the local Icecast stations and the directory and ad server),
# then opens obveVia in MicroEmulator's window; closing the window stops what this started.
set -eu
cd "$(dirname "$0")"
port=${DIRECTORY_PORT:-18080}
mvn -q test-compile dependency:build-classpath -DincludeArtifactIds=microemulator -Dmdep.outputFile=target/microemulator.path
bash stubs/stations.sh start
java -cp target/test-classes web.DirectoryServer "$port" &
server=$!
trap 'kill $server; bash stubs/stations.sh stop' EXIT
# HTTP goes to the stand-in server; sockets to other hosts than this one go to the closed port 1 and fail;
# NullPointerExceptions carry no message, as on a phone's VM, which the MIDlet's error handling counts on
show=(); [ -n "${DISPLAY:-}" ] || show=(xvfb-run -a)
"${show[@]}" java -XX:-ShowCodeDetailsInExceptionMessages -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$port" -DsocksProxyHost=127.0.0.1 -DsocksProxyPort=1 \
  -cp "target/test-classes:$(cat target/microemulator.path):target/classes" org.microemu.app.Main com.obvevia.player.ObveVia
