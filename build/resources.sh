#!/bin/bash
# Links the app's resources with those of its AARs through Debian's aapt2: R.java for the app's package and
# for every other R package that the code or the AARs name, and the resource apk that Robolectric reads.
set -e
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
out=$target/aapt2
rm -rf "$out" && mkdir -p "$out/flat" "$out/gen"
libs=()
packages=us.zoom.videomeetings:com.zalmevel.teams.im.ettalk
for res in "$target"/aars/*/res; do
  name=$(basename "$(dirname "$res")")
  [ -n "$(ls -A "$res")" ] || continue
  aapt2 compile --dir "$res" -o "$out/flat/$name.zip"
  libs+=(-R "$out/flat/$name.zip")
  packages=$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$target/aars/$name/AndroidManifest.xml" | head -1)
done
aapt2 compile --dir "$base/src/main/res" -o "$out/flat/app.zip"
aapt2 link -I /usr/share/android-framework-res/framework-res.apk --manifest "$base/src/main/AndroidManifest.xml" \
  --auto-add-overlay "${libs[@]}" -R "$out/flat/app.zip" --java "$out/gen" --extra-packages "$packages" \
  -o "$out/resources.ap_"
mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_resources=$base/src/main/res
android_merged_assets=$base/src/main/assets
android_resource_apk=$out/resources.ap_
android_custom_package=weaver.fw.com.weaverlibrary
PROPS
