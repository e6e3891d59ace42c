#!/usr/bin/env bash
# Android resources + AAR classes for a plain Maven build (no Android SDK, no Gradle).
# Run by exec-maven-plugin in generate-sources, from the project directory, after
# maven-dependency-plugin copied every AAR to target/aar/<scope>/<groupId>.<artifactId>.aar.
# Needs unzip, sed, sort, paste, and Debian's aapt + android-framework-res.
set -euo pipefail
shopt -s nullglob
T=target; A=$T/aar; APP_PKG=com.apptech.labs.picmixfree
FW=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f $FW ] || { echo "need: apt-get install -y aapt android-framework-res" >&2; exit 1; }

res=(-S src/main/res)   # the app's own res first: the first -S wins
pkgs=()                 # library R packages, read from each AAR's manifest
mkdir -p $T/classes $T/test-classes
for aar in $A/*/*.aar; do
  d=${aar%.aar}; rm -rf "$d"; unzip -qo "$aar" -d "$d"
  case $aar in
    $A/test/*) out=$T/test-classes ;;  # androidx.test:monitor etc., brought by Robolectric
    *)         out=$T/classes          # compile class path (and so the test class path too)
               if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
               pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)") ;;
  esac
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$out"; fi
  done
done

mkdir -p $T/generated-sources/r
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml "${res[@]}" -I $FW \
  --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)" \
  -J $T/generated-sources/r -F $T/resources.ap_

# Robolectric's "build system API" file; in binary resources mode it reads these three keys.
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=$APP_PKG
PROPS
