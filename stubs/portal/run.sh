#!/usr/bin/env bash
# Starts the stand-in for the IPTV portal server on 127.0.0.1: stubs/portal/run.sh [port, default 8090]
set -euo pipefail
cd "$(dirname "$0")/../.."
out=target/portal-classes
mkdir -p $out
mvn -q -B -Dstyle.color=never -P '!aars' dependency:build-classpath -DincludeGroupIds=com.fasterxml.jackson.core -Dmdep.outputFile=$out/classpath.txt
cp="$(cat $out/classpath.txt)"
javac -nowarn -source 8 -target 8 -cp "$cp" -d $out stubs/portal/portal/*.java
exec java -cp "$out:$cp" portal.PortalServer "${1:-8090}"
