#!/usr/bin/env bash
# Run by Maven: unpacks the AARs in target/aar, puts their classes in target/classes, links all resources
# with Debian's aapt into target/app.ap_ and tells Robolectric where they are.
set -euo pipefail
t=$PWD/target fw=/usr/share/android-framework-res/framework-res.apk
res=() packages=com.normevo.findpeace
for aar in "$t"/aar/*.aar; do
  d=${aar%.aar}; rm -rf "$d"; unzip -qo "$aar" -d "$d"
  [ ! -f "$d/classes.jar" ] || unzip -qo "$d/classes.jar" -d "$t/classes"
  [ -d "$d/res" ] || continue
  find "$d/res" -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +  # aapt 1 lacks aapt 2's <id>
  res+=(-S "$d/res") packages+=:$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)
done
# framework-res.apk is API 29: android:lStar (API 31), which core uses, gets a package of its own.
mkdir -p "$t/lstar/res/values"
echo '<manifest package="android"/>' > "$t/lstar/AndroidManifest.xml"
echo '<resources><attr name="lStar" format="float"/><public type="attr" name="lStar" id="0x01010647"/></resources>' > "$t/lstar/res/values/attrs.xml"
aapt package -f -x -M "$t/lstar/AndroidManifest.xml" -S "$t/lstar/res" -I $fw -F "$t/lstar.ap_"
rm -rf "$t/r" && mkdir "$t/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -I $fw -I "$t/lstar.ap_" \
  -J "$t/r" --extra-packages "$packages" -F "$t/app.ap_" 2> "$t/aapt.log" || { cat "$t/aapt.log"; exit 1; }
rm "$t/r/com/normevo/findpeace/R.java"  # R.java is committed
javac -nowarn -d "$t/classes" $(find "$t/r" -name R.java)
mkdir -p "$t/test-classes/com/android/tools"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' "$PWD/src/main/AndroidManifest.xml" "$t/app.ap_" \
  > "$t/test-classes/com/android/tools/test_config.properties"
