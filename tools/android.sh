#!/usr/bin/env bash
# Android build step for Maven (run from the project folder by maven-antrun-plugin):
# unpacks the AARs and the PullToRefresh apklib that maven-dependency-plugin copied to target/libs,
# puts their classes on the class paths, and makes R and target/resources.ap_ with Debian's aapt.
set -euo pipefail
T=target
R_DIR=$T/generated-sources/r
APK=$T/resources.ap_
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/unpacked" "$T/classes" "$T/test-classes" "$T/generated-sources" "$R_DIR"
res=() pkgs=()
for lib in "$T"/libs/main/* "$T"/libs/test/*; do
  name=$(basename "$lib"); name=${name%.*}
  out="$T/unpacked/$name"
  case "$lib" in */libs/test/*) [ -e "$T/libs/main/$(basename "$lib")" ] && continue; classes="$T/test-classes";; *) classes="$T/classes";; esac
  if [ ! -d "$out" ]; then
    mkdir -p "$out" && unzip -qo "$lib" -d "$out"
    for jar in "$out"/classes.jar "$out"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d "$classes"; done
  fi
  if [ -d "$out/res" ] && [ -n "$(ls -A "$out/res")" ] && [ "$classes" = "$T/classes" ]; then
    res+=(-S "$out/res")
  fi
  if [ -f "$out/AndroidManifest.xml" ] && [ "$classes" = "$T/classes" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/AndroidManifest.xml" | head -1)")
  fi
done
# The apklib's Java sources, less the classes that the project writes itself.
ptr=$(ls -d "$T"/unpacked/com.github.chrisbanes.pulltorefresh.library-*/src)
rm -rf "$T/generated-sources/ptr" && cp -r "$ptr" "$T/generated-sources/ptr"
(cd src/main/java && find com/handmark -name '*.java') | while read -r f; do rm -f "$T/generated-sources/ptr/$f"; done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I "$FRAMEWORK" -J "$R_DIR" -F "$APK" --extra-packages "$extra"
