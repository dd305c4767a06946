#!/usr/bin/env bash
# Build step run by Maven (antrun) in generate-sources: unpacks each AAR dependency, makes R for the
# app and every library with resources with Debian's aapt, writes Robolectric's test_config and
# hands the class paths back to Maven in target/android/paths.properties.
# Usage: prepare-android.sh <project dir> <framework-res.apk>
set -euo pipefail
base=$1 framework=$2
out=$base/target/android
# Prints the package an AndroidManifest.xml declares.
manifest_package() { grep -o 'package="[^"]*"' "$1" | head -1 | cut -d'"' -f2; }
app_package=$(manifest_package "$base/src/main/AndroidManifest.xml")
mkdir -p "$out/aar"

res_args=() packages=() aar_jars=()
# Prints the jars an AAR holds (unpacking it once); fixes the <id> tags aapt 1 rejects.
unpack() {
  local aar=$1 dir
  dir=$out/aar/$(basename "$aar" .aar)
  if [ ! -f "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    (cd "$dir" && jar xf "$aar")
    if [ -d "$dir/res" ]; then
      find "$dir/res" -path '*/values*' -name '*.xml' \
        -exec sed -i 's/<id name=\("[^"]*"\)[^>]*\/>/<item type="id" name=\1\/>/g' {} +
    fi
    touch "$dir/.done"
  fi
  [ -f "$dir/classes.jar" ] && echo "$dir/classes.jar"
  if [ -d "$dir/libs" ]; then find "$dir/libs" -name '*.jar'; fi
  return 0
}
# Turns a Maven class path file into one with each AAR swapped for its jars.
classpath() {
  local entry cp=()
  IFS=: read -r -a entries < "$1" || true
  for entry in "${entries[@]}"; do
    if [[ $entry == *.aar ]]; then
      while read -r jar; do cp+=("$jar"); done < <(unpack "$entry")
    else
      cp+=("$entry")
    fi
  done
  (IFS=:; echo "${cp[*]}")
}

compile_cp=$(classpath "$out/compile.cp")
test_cp=$(classpath "$out/test.cp")

IFS=: read -r -a entries < "$out/test.cp" || true
for entry in "${entries[@]}"; do
  [[ $entry == *.aar ]] || continue
  dir=$out/aar/$(basename "$entry" .aar)
  while read -r jar; do aar_jars+=("$jar"); done < <(unpack "$entry")
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(manifest_package "$dir/AndroidManifest.xml")")
  fi
done

rm -rf "$base/target/generated-sources/r"
mkdir -p "$base/target/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-version-vectors --no-crunch \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
  -I "$framework" --custom-package "$app_package" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -J "$base/target/generated-sources/r" -F "$out/resources.ap_"

# Robolectric reads the app's manifest and resources from this file on the test class path.
mkdir -p "$out/config/com/android/tools"
cat > "$out/config/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=$app_package
PROPS

cat > "$out/paths.properties" <<PROPS
android.compile.classpath=$compile_cp
android.test.classpath=$test_cp
android.aar.jars=$out/config,$(IFS=,; echo "${aar_jars[*]}")
PROPS
