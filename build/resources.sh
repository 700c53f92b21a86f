#!/bin/bash
# Unpacks the AARs, compiles the resources with aapt into target/resources.ap_ and R.java,
# and tells Robolectric where they are.
set -e
cd "$(dirname "$0")/.."
base=$(pwd)
t=$base/target
mkdir -p "$t/classes" "$t/generated-sources/r" "$t/test-classes/com/android/tools" "$t/aar-unpacked"
res_args=()
packages=()
for aar in "$t"/aar/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$t/aar-unpacked/$name
    rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$t/classes"
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
# AARs that only the tests use (androidx.test for Robolectric) give their classes to the tests.
for aar in "$t"/aar-test/*.aar; do
    [ -f "$aar" ] && [ ! -f "$t/aar/$(basename "$aar")" ] || continue
    dir=$t/aar-unpacked/test-$(basename "$aar" .aar)
    rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$t/test-classes"
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
    -J "$t/generated-sources/r" --extra-packages "$extra" -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$t/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.lanvalio.hongjie
PROPS
