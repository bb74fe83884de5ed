#!/bin/sh
# Runs in generate-sources after dependency:copy-dependencies has put every AAR into target/aar.
# 1. unpacks each AAR to target/aar/NAME/ and its classes.jar (+ libs/*.jar) into target/classes;
# 2. fixes three things in AAR res/ that Debian's aapt v1 rejects (aapt2-only syntax);
# 3. runs aapt once: R.java for the app and every library package, and the resource apk;
# 4. writes the test_config.properties that points Robolectric at the apk.
set -e
B=$(pwd); T=${1:-$B/target}; A=$T/aar; FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
S=""; P=""; AS=""; [ -d src/main/assets ] && AS="-A src/main/assets"
for f in $A/*.aar; do
  d=${f%.aar}; rm -rf "$d"; unzip -qo "$f" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $T/classes; done
  [ -d "$d/res" ] || continue
  find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#(<attr) format="[^"]*" (name="android:[^"]*")#\1 \2#g' {} +
  find "$d/res" \( -path '*/layout*' -o -path '*/menu*' \) -name '*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
  S="$S -S $d/res"
  P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
done
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res $S $AS \
  -I $FW -J $T/generated-sources/r --extra-packages "${P#:}" -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_merged_assets=$B/src/main/assets
android_resource_apk=$T/resources.ap_
android_custom_package=it.talrilin.app
P
