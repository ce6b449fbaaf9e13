#!/bin/bash
# Run by the pom at generate-sources.
# Unpacks every AAR Maven copied to target/aar-files, puts its classes into target/classes, and runs Debian's aapt over
# the app's and the libraries' resources: R.java for the app and for each library package, and the resource apk (with
# the app's assets) that Robolectric reads through com/android/tools/test_config.properties.
set -e
cd "$(dirname "$0")"
S=""; P=""
for f in target/aar-files/*.aar; do n=$(basename "$f" .aar); d=target/aars/$n
  [ -d "$d" ] || { mkdir -p "$d"; unzip -qo "$f" -d "$d"; }
  unzip -qo "$d/classes.jar" -d target/classes -x 'META-INF/*'
  [ -d "$d/res" ] && S="$S -S $d/res"
  P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
done
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets $S \
  -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r -F target/app.ap_ --extra-packages "${P#:}"
mkdir -p target/test-classes/com/android/tools
cat > target/test-classes/com/android/tools/test_config.properties <<EOP
android_resource_apk=$PWD/target/app.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.fendezo.supervisorapp
EOP
