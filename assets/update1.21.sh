#!/bin/sh
# Camera update script, version 1.21. The app copies it to /sdcard/SmartHomeIPCSheep and
# serves it over HTTP on the local Wi-Fi (main.HttpServer); the camera fetches and runs it.
VERSION=1.21
echo "update $VERSION"
exit 0
