#!/bin/sh
# Unpacks each AAR that Maven copied to target/aar (its classes into target/classes, its res for aapt),
# then aapt makes R (the app's package, each AAR's and the extra packages the code names) and target/resources.ap_.
set -e
mkdir -p target/classes target/generated-sources/r target/aar-res
S=""; P=""
for aar in target/aar/*.aar; do
  n=$(basename "$aar" .aar); d=target/aar-res/$n
  rm -rf "$d"; mkdir -p "$d"; (cd "$d" && jar xf "../../../$aar")
  [ -f "$d/classes.jar" ] && (cd target/classes && jar xf "../../$d/classes.jar" && rm -rf META-INF)
  [ -d "$d/res" ] && [ -n "$(ls "$d/res")" ] && S="$S -S $d/res"
  P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
done
A=""; [ -d src/main/assets ] && A="-A src/main/assets"
aapt package -f -m --auto-add-overlay -J target/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res $S \
  $A --extra-packages "${P#:}:com.facebook.android:com.applovin.sdk" \
  -I /usr/share/android-framework-res/framework-res.apk -F target/resources.ap_
