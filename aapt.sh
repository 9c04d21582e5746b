#!/bin/sh
# Called by exec-maven-plugin (generate-sources) from the project dir, after
# maven-dependency-plugin copied every AAR to target/aar. Unpacks each AAR, puts its
# classes.jar (+ libs/*.jar) into target/classes, runs aapt v1 (R.java for the app and
# every AAR package, plus resources.ap_ with assets) and writes Robolectric's test_config.
set -e
T=target; A=$T/aar
mkdir -p $T/generated-sources/r $T/classes $T/test-classes/com/android/tools
RES="-S src/main/res"
PKGS="android.support.design"
for f in $A/*.aar; do
  d=${f%.aar}; rm -rf "$d"; mkdir -p "$d"; unzip -qo "$f" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ ! -f "$j" ] || unzip -qo "$j" -d $T/classes; done
  [ ! -d "$d/res" ] || RES="$RES -S $d/res"
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
  case " $PKGS com.facebook.ads " in *" $p "*) ;; *) PKGS="$PKGS $p";; esac
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml $RES -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r \
  --extra-packages "$(echo $PKGS | tr ' ' :)" -F $T/resources.ap_
echo "android_resource_apk=$PWD/$T/resources.ap_" > $T/test-classes/com/android/tools/test_config.properties
