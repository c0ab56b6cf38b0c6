#!/usr/bin/env bash
# Starts the stub server, then the app in MicroEmulator's window (360x640 touch screen); the stub
# stops when the window is closed. Settings, from the environment:
#   STUB_PORT     the stub server's port (8480)
#   STUB_DATA     its data file (stubs/data/photos.json)
#   CAMERA_FILE   the picture the camera stand-in takes (stubs/data/camera.png)
#   PHONE_HOME    where MicroEmulator keeps its settings and the phone's files (target/phone);
#                 saved photos land in $PHONE_HOME/.microemulator/filesystem/c/
set -e
cd "$(dirname "$0")"
mvn -q -DskipTests compile
CP="target/classes:$(cat target/classpath.txt)"
PORT=${STUB_PORT:-8480}
PHONE_HOME=${PHONE_HOME:-target/phone}
java -cp "$CP" stubserver.StubServer "$PORT" "${STUB_DATA:-stubs/data/photos.json}" target/stub &
STUB=$!
trap 'kill $STUB' EXIT
until (exec 3<>/dev/tcp/127.0.0.1/"$PORT") 2>/dev/null; do
	kill -0 $STUB || exit 1
	sleep 0.5
done
java -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$PORT" -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort="$PORT" \
	-Djavax.net.ssl.trustStore=target/stub/stub-trust.jks -Djavax.net.ssl.trustStorePassword=changeit \
	-Dsupports.video.capture=true -Dcamera.snapshot.file="${CAMERA_FILE:-stubs/data/camera.png}" \
	-Dfileconn.dir.photos=file:///c/ -Duser.home="$PHONE_HOME" \
	-cp "$CP" phone.Browser --device org/microemu/device/resizable/device.xml --resizableDevice 360 640 \
	--impl org.microemu.cldc.file.FileSystem TorleNia.PhotoManagerMidlet
