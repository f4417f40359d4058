#!/usr/bin/env bash
# Starts BlueCove's emulator server and two game windows that meet through it over L2CAP.
# Close both windows (or press Ctrl-C) to stop; the server stops with them.
set -eu
cd "$(dirname "$0")"
mvn -q -B compile exec:exec -Dexec.executable=echo -Dexec.args=%classpath -Dexec.outputFile=target/classpath.txt
cp=$(cat target/classpath.txt)
java -cp "$cp" com.intel.bluetooth.emu.EmuServer &
server=$!
trap 'kill $server $(jobs -p) 2>/dev/null' EXIT
sleep 3
for player in 1 2; do
    java -Dbluecove.stack=emulator -Dbluecove.emu.rmiRegistryHost=localhost -cp "$cp" \
        org.microemu.app.Main com.solsatia.j2me.bluetooth.MyMIDlet &
done
wait %2 %3
