#!/usr/bin/env bash
# Stand-in for the radio stations: Icecast2 on 127.0.0.1:8000 (stubs/icecast.xml), fed by one ezstream
# a mount, each looping an MP3 tone that sox makes. Usage: stations.sh start | stop
set -eu
here=$(cd "$(dirname "$0")" && pwd)
run=/tmp/obvevia-stations
# mount, stream name, genre, bitrate (kbps), tone (Hz)
stations="jazz|Local Jazz|Jazz|128|440
rock|Local Rock|Rock|64|330
pop|Local Pop|Pop|96|550"

answers() {
  timeout 3 bash -c "exec 3<>/dev/tcp/127.0.0.1/8000 && printf 'GET /$1 HTTP/1.0\r\n\r\n' >&3 && head -c 12 <&3" 2>/dev/null | grep -q 200
}

case "${1:-}" in
start)
  answers jazz && answers rock && answers pop && exit 0
  mkdir -p "$run" && chmod 777 "$run"
  [ -f "$run/icecast.pid" ] && kill "$(cat "$run/icecast.pid")" 2>/dev/null || true
  icecast2 -b -c "$here/icecast.xml" > "$run/icecast.out" 2>&1
  echo "$stations" | while IFS='|' read -r mount name genre bitrate tone; do
    [ -s "$run/$mount.mp3" ] || sox -q -n -r 44100 -c 2 -C "$bitrate" "$run/$mount.mp3" synth 20 sine "$tone"
    cat > "$run/$mount.xml" <<XML
<ezstream>
  <servers><server><hostname>127.0.0.1</hostname><port>8000</port><password>obvevia</password></server></servers>
  <streams><stream><mountpoint>/$mount</mountpoint><format>MP3</format><stream_name>$name</stream_name>
    <stream_genre>$genre</stream_genre><stream_bitrate>$bitrate</stream_bitrate></stream></streams>
  <intakes><intake><type>file</type><filename>$run/$mount.mp3</filename></intake></intakes>
</ezstream>
XML
    chmod 600 "$run/$mount.xml"
    for i in $(seq 50); do (exec 3<>/dev/tcp/127.0.0.1/8000) 2>/dev/null && break; sleep 0.2; done
    nohup ezstream -c "$run/$mount.xml" > "$run/$mount.log" 2>&1 &
    echo $! > "$run/$mount.pid"
  done
  for i in $(seq 50); do answers jazz && answers rock && answers pop && exit 0; sleep 0.2; done
  echo "stations.sh: the Icecast mounts do not answer, see $run" >&2; exit 1
  ;;
stop)
  for f in "$run"/*.pid; do [ -f "$f" ] && kill "$(cat "$f")" 2>/dev/null; rm -f "$f"; done
  ;;
*)
  echo "usage: $0 start | stop" >&2; exit 2
  ;;
esac
