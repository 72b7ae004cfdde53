#!/bin/bash
# generate-sources: unpack copied AARs, their classes -> target/(test-)classes; aapt -> R.java (app + AAR packages)
# and resources.ap_; Robolectric's test_config.properties; the bundled databases from src/main/sql (sqlite3) into the
# assets. Usage: android-res.sh BASEDIR BUILD_DIR APP_PACKAGE FRAMEWORK_RES
set -euo pipefail
B=$1 T=$2 PKG=$3 FW=$4
res=(-S "$B/src/main/res") pkgs=$PKG assets=(-A "$T/assets")
rm -rf "$T/assets" && mkdir -p "$T/assets"
if [ -d "$B/src/main/assets" ]; then cp -r "$B/src/main/assets/." "$T/assets/"; fi
sqlite3 -bail "$T/assets/TCSLData.db.0.rz" < "$B/src/main/sql/TCSLData.sql"
sqlite3 -bail "$T/assets/TCSLManage.db" < "$B/src/main/sql/TCSLManage.sql"
unpack() {  # AAR $1 -> directory $2; its classes.jar and libs/*.jar -> class directory $3 (once per AAR file)
  local d=$2 stamp=$3/.aar-stamps/$(basename "$1")
  mkdir -p "$d" "$3/.aar-stamps"
  if [ ! -e "$stamp" ] || [ "$1" -nt "$stamp" ]; then
    rm -rf "$d" && mkdir -p "$d" && (cd "$d" && jar xf "$1")
    for j in "$d"/classes.jar "$d"/libs/*.jar; do if [ -f "$j" ]; then (cd "$3" && jar xf "$j"); fi; done
    touch "$stamp"
  fi
}
for f in "$T"/aar-files/*.aar; do
  d=$T/aar/$(basename "$f" .aar); unpack "$f" "$d" "$T/classes"
  if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ]; then pkgs+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1); fi
done
for f in "$T"/test-aar-files/*.aar; do unpack "$f" "$T/test-aar/$(basename "$f" .aar)" "$T/test-classes"; done
mkdir -p "$T/generated-sources/r" "$T/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay -J "$T/generated-sources/r" -M "$B/src/main/AndroidManifest.xml" \
  "${res[@]}" "${assets[@]}" -I "$FW" --extra-packages "$pkgs" -F "$T/resources.ap_"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n' \
  "$B/src/main/AndroidManifest.xml" "$T/resources.ap_" "$PKG" > "$T/test-classes/com/android/tools/test_config.properties"
