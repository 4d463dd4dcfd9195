#!/usr/bin/env bash
# Unpacks the AARs that Maven copied out: their classes go to the main (or test) class output, and
# aapt packages the app's resources together with every library's: R.java for the app and for each
# library package, the resource package (app.ap_), and the test config through which Robolectric
# finds them. Arguments: the build directory and the framework-res.apk to link against.
set -e
target=$1
framework=$2
base=$(cd "$(dirname "$0")/.." && pwd)

unpack_classes() {  # aar, folder to unpack it into, class output
  rm -rf "$2" && mkdir -p "$2" "$3"
  (cd "$2" && jar xf "$1")
  for jar in "$2"/classes.jar "$2"/libs/*.jar; do
    if [ -f "$jar" ]; then (cd "$3" && jar xf "$jar" && rm -rf META-INF); fi
  done
}

res=()
packages=()
for aar in "$target"/aar-files/main/*.aar; do
  folder="$target/aar/$(basename "$aar" .aar)"
  unpack_classes "$aar" "$folder" "$target/classes"
  if [ -d "$folder/res" ] && [ -n "$(ls -A "$folder/res")" ]; then res+=(-S "$folder/res"); fi
  package=$(tr '\n' ' ' < "$folder/AndroidManifest.xml" | sed -n 's/.*<manifest[^>]*package="\([^"]*\)".*/\1/p')
  if [ -n "$package" ]; then packages+=("$package"); fi
done
for aar in "$target"/aar-files/test/*.aar; do
  unpack_classes "$aar" "$target/aar/$(basename "$aar" .aar)" "$target/test-classes"
done

mkdir -p "$target/generated-sources/r" "$target/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" \
  "${res[@]}" -I "$framework" -J "$target/generated-sources/r" -F "$target/app.ap_" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/app.ap_
android_custom_package=com.velbetra.ilos.uploader
PROPS
