#!/bin/sh
# Builds the JNI libraries that stand in for libnetworkcollector and libjdetect with this
# machine's compiler, for this machine's architecture. Needs libjsoncpp-dev and libyara-dev.
# Usage: build.sh OUTPUT_DIR JAVA_HOME
set -e
out="$1"
jdk="$2"
src="$(dirname "$0")"
mkdir -p "$out"
inc="-I$jdk/include -I$jdk/include/linux"
g++ -shared -fPIC -O2 -Wall $inc -I/usr/include/jsoncpp -o "$out/libnetworkcollector.so" "$src/networkcollector.cpp" -ljsoncpp
gcc -shared -fPIC -O2 -Wall $inc -o "$out/libjdetect.so" "$src/jdetect.c" -lyara -lz -lpthread
# The services load "jsoncpp" by name before networkcollector; point that name at Debian's library.
ln -sf "$(readlink -f "$(g++ -print-file-name=libjsoncpp.so)")" "$out/libjsoncpp.so"
