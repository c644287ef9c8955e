#!/usr/bin/env bash
# Puts the unpacked AARs' classes on the class paths and runs Debian's aapt over the app's and the
# AARs' resources: R for the app and for each AAR package with resources, and the resource APK that
# Robolectric reads (src/test/resources/com/android/tools/test_config.properties).
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
aars=$target/aars
mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/r"
if [ ! -f "$target/aars.unzipped" ]; then
  # each AAR into a folder named by its group and artifact (two groups share file names)
  (cd "$target/aar-files" && find . -name '*.aar') | while read -r aar; do
    dir="$aars/$(dirname "$(dirname "$aar")")"
    mkdir -p "$dir" && unzip -qo "$target/aar-files/$aar" -d "$dir"
  done
  find "$aars" \( -name classes.jar -o -path '*/libs/*.jar' \) | while read -r jar; do
    case "$jar" in
      */androidx/test/*) unzip -qo "$jar" -d "$target/test-classes" ;;
      *) unzip -qo "$jar" -d "$target/classes" ;;
    esac
  done
  touch "$target/aars.unzipped"
fi
args=() packages=()
for manifest in $(find "$aars" -name AndroidManifest.xml | sort); do
  dir=$(dirname "$manifest")
  case "$dir" in */androidx/test/*) continue ;; esac
  [ -d "$dir/res" ] && args+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$manifest" | head -1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" \
  "${args[@]}" -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/r" --extra-packages "$extra" -F "$target/resources.ap_"
# the app's Manifest.java stands in src/main/java already
rm -f "$target/generated-sources/r/com/altavik/app/banyuereading/Manifest.java"
