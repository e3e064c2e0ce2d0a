#!/usr/bin/env bash
# Build step (run by Maven at generate-sources): puts the aars' classes on the class path,
# makes com.torrenia.R and the resource apk with Debian's aapt, and tells Robolectric where they are.
set -euo pipefail
T=target
mkdir -p $T/classes $T/aar $T/generated-sources/r $T/lib-res
for f in $T/aars/*.aar; do
  d=$T/aar/$(basename "$f" .aar)
  [ -d "$d" ] || unzip -q -o "$f" -d "$d"
  unzip -q -o "$d/classes.jar" -d $T/classes
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d $T/classes; done
done
# utilcode's file provider paths, without its AppCompat theme
mkdir -p $T/lib-res/utilcode && cp -r $T/aar/utilcode-*/res/xml $T/lib-res/utilcode/
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res \
  -S $T/aar/drawee-0.12.0/res -S $T/aar/library-1.4/res -S $T/lib-res/utilcode \
  --extra-packages com.facebook.drawee:com.daimajia.numberprogressbar \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/r -F $T/resources.ap_
mkdir -p $T/classes/com/android/tools
cat > $T/classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.torrenia
PROPS
