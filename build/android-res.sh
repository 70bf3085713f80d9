#!/usr/bin/env bash
# Build step (run by Maven in generate-sources): puts each unpacked AAR's classes on the class path,
# makes R for the app and every library package with Debian's aapt, and writes the resource apk
# and the config that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=${1:-$PWD/target}
AAR=$T/aar
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"

res=(); pkgs=()
for a in "$AAR"/*.aar; do
  d=${a%.aar}
  [ -d "$d" ] || unzip -qo "$a" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$T/classes"
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$T/classes"; done
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  # the old support library (AndPermission's) is used for classes alone: its resources clash with androidx's
  case "$pkg" in android.support.*) continue;; esac
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # this aapt knows <item type="id">, not the short <id> form
    sed -i 's#<id name="\([^"]*\)"/>#<item type="id" name="\1"/>#' "$d"/res/values/*.xml
    # the API 29 framework has no android:lStar (androidx.core 1.9.0 names it)
    { grep -rl 'android:lStar' "$d/res" || true; } | xargs -r sed -i '/android:lStar/d'
    res+=(-S "$d/res")
  fi
  [ -n "$pkg" ] && pkgs+=("$pkg")
done

extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay \
  -J "$T/generated-sources/r" \
  -M src/main/AndroidManifest.xml \
  -S src/main/res "${res[@]}" \
  -A src/main/assets \
  -I "$FRAMEWORK" \
  --extra-packages "$extra" \
  -F "$T/resources.apk"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/resources.apk
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.cyrovel.video
PROPS
