#!/bin/sh
# Run by Maven (generate-sources) once dependency:copy-dependencies has put every AAR into target/aars/
# 1. unpacks each AAR and puts its classes.jar (and libs/*.jar) into target/classes, for javac and the tests;
# 2. aapt v1 (Debian, API 29 framework) compiles app + library resources into target/resources.ap_ and writes
#    R.java for the app package and for every library package;
# 3. writes the test_config.properties through which Robolectric finds manifest, resources and assets.
set -eu
cd "$(dirname "$0")"
B=$PWD T=$PWD/target
pkg() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -n 1; }
mkdir -p "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
res="-S src/main/res" pkgs=""
for a in "$T"/aars/*.aar; do
  d=${a%.aar}
  [ -d "$d" ] || (mkdir "$d" && cd "$d" && jar xf "$a")
  pkgs="$pkgs${pkgs:+:}$(pkg "$d/AndroidManifest.xml")"
  [ -d "$d/res" ] && res="$res -S $d/res"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && (cd "$T/classes" && jar xf "$j"); done
done
rm -f "$T/classes/META-INF/MANIFEST.MF"
assets=""; [ -d src/main/assets ] && assets="-A src/main/assets"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk $res $assets \
  --extra-packages "$pkgs" -J "$T/generated-sources/r" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOP
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_merged_assets=$B/src/main/assets
android_custom_package=$(pkg src/main/AndroidManifest.xml)
EOP
