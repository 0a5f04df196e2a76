#!/usr/bin/env bash
# Android build steps that Maven has no plugin for, run by pom.xml in generate-sources:
# the unpacked AARs' classes go into target/classes (androidx.test's into target/test-classes),
# the apklib's CirclePageIndicator into target/generated-sources/apklib, aapt links the app's
# and the libraries' resources into R.java and target/resources.ap_, and Robolectric's
# test_config.properties is written.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
target=${ANDROID_TARGET:-$base/target}
aar=$target/aar
gen=$target/generated-sources/r
framework=/usr/share/android-framework-res/framework-res.apk

mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$gen" "$target/generated-sources/apklib"
# Each AAR and apklib that Maven copied into target/aar is unpacked into a folder beside it.
while IFS= read -r lib; do
  [ -d "${lib%.*}" ] || unzip -qo "$lib" -d "${lib%.*}"
done < <(find "$aar" -name '*.aar' -o -name '*.apklib')

res_args=()
packages=()
while IFS= read -r manifest; do
  dir=$(dirname "$manifest")
  case "$dir" in
    */androidx/test/*) out=$target/test-classes ;;
    *) out=$target/classes ;;
  esac
  # The apklib's libs/ holds an old support-v4 that must not overwrite the current one.
  case "$dir" in */viewpagerindicator/*) jars=() ;; *) jars=("$dir"/libs/*.jar) ;; esac
  for jar in "$dir"/classes.jar "${jars[@]}"; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
  done
  [ "$out" = "$target/test-classes" ] && continue
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$manifest" | head -1)")
done < <(find "$aar" -name AndroidManifest.xml | sort)

# ViewPagerIndicator comes as sources; the app uses its circle indicator alone.
src=$(find "$aar" -path '*/src/com/viewpagerindicator' -type d | head -1)
mkdir -p "$target/generated-sources/apklib/com/viewpagerindicator"
cp "$src/CirclePageIndicator.java" "$src/PageIndicator.java" "$target/generated-sources/apklib/com/viewpagerindicator/"

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res_args[@]}" -A "$base/src/main/assets" -I "$framework" -J "$gen" \
  -F "$target/resources.ap_" --extra-packages "$extra"
# The app has its own com/velvitia/Manifest.java.
rm -f "$gen/com/velvitia/Manifest.java"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_merged_assets=$base/src/main/assets
android_custom_package=com.velvitia
PROPS
