#!/bin/sh
# generate-sources step (run by exec-maven-plugin after maven-dependency-plugin
# copied every AAR into target/aar): AAR classes onto the class path, aapt, R.
# Needs: apt-get install -y aapt android-framework-res   (and unzip)
set -eu
command -v aapt >/dev/null || { echo "need: apt-get install -y aapt android-framework-res" >&2; exit 1; }
cd "$(dirname "$0")"
B=$(pwd); T=$B/target
rm -rf "$T/aar-x" "$T/gen"
mkdir -p "$T/aar-x" "$T/gen" "$T/classes" "$T/test-classes/com/android/tools"
RES="-S src/main/res"; PKGS=""
for aar in "$T"/aar/*.aar; do
  n=$(basename "$aar" .aar); d=$T/aar-x/$n
  unzip -q -o "$aar" -d "$d"
  case $n in  # Robolectric's AARs (androidx.test:monitor, ...) are test-only
    androidx.test.*) unzip -q -o "$d/classes.jar" -d "$T/test-classes"; continue ;;
  esac
  unzip -q -o "$d/classes.jar" -d "$T/classes"
  [ -d "$d/res" ] && RES="$RES -S $d/res"
  [ -s "$d/R.txt" ] && PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml $RES \
  --extra-packages "${PKGS#:}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$T/gen" -F "$T/resources.ap_"
javac --release 17 -nowarn -d "$T/classes" $(find "$T/gen" -name R.java)
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' \
  "$B/src/main/AndroidManifest.xml" "$T/resources.ap_" \
  > "$T/test-classes/com/android/tools/test_config.properties"
