#!/bin/bash
# Unpacks the classes of the AAR libraries (androidx.test's monitor into the test classes only) and
# links the app's resources with theirs, writing R for every package, target/resources.ap_ and
# Robolectric's test config.
set -e
t=target
mkdir -p $t/classes $t/test-classes/com/android/tools $t/generated-sources/r
res=() pkgs=() assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
for a in $t/aar/*.aar; do
  d=${a%.aar}; mkdir -p "$d"; unzip -qo "$a" -d "$d"
  out=$t/classes; case "$(basename "$a")" in monitor-*) out=$t/test-classes;; esac
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -x 'META-INF/*' -d $out
  [ -d "$d/res" ] && res+=(-S "$d/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  "${assets[@]}" -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F $t/resources.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=net.payiq.tickets
P
