#!/bin/bash
# Run by Maven in generate-sources: unpacks the AARs copied to target/aar onto the class path,
# links their resources with the app's through Debian's aapt (R.java into target/r, the resource
# package into target/res.apk) and tells Robolectric where the app's resources are.
set -e
cd "$(dirname "$0")"
t=target
rm -rf $t/aar-x $t/r
mkdir -p $t/classes/com/android/tools $t/r
res=() pkg=()
for aar in $t/aar/*.aar; do
  d=$t/aar-x/$(basename "$aar" .aar)
  mkdir -p "$d" && unzip -qo "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d $t/classes
  done
  if [ -d "$d/res" ]; then
    # aapt v1 knows no <id name="x"/> shorthand
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/' {} +
    res+=(-S "$d/res")
  fi
  [ -s "$d/R.txt" ] && pkg+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml"))
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$(IFS=:; echo "${pkg[*]}")" \
  -J $t/r -F $t/res.apk
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n' \
  "$PWD/src/main/AndroidManifest.xml" "$PWD/$t/res.apk" beldatra.com.mysmartmirror2 \
  > $t/classes/com/android/tools/test_config.properties
