#!/usr/bin/env bash
# Build step, run by pom.xml after the AARs are copied to target/aars: unpacks them, puts their classes on the
# class path (target/classes), links the app's and the libraries' res with Debian's aapt into
# target/app.apk, writes R for the app and for each library package, and tells Robolectric where
# the apk, the manifest and the assets are.
set -euo pipefail
target=$1
framework_res=$2
rm -rf "$target/generated-sources/r" "$target/generated-sources/room" "$target/room-classes"
mkdir -p "$target/classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools"
res_args=()
packages=()
for file in "$target"/aars/*.aar; do
    aar="${file%.aar}/"
    rm -rf "$aar" && unzip -qo "$file" -d "$aar"
    for jar in "$aar"classes.jar "$aar"libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$target/classes" -x 'META-INF/*'
    done
    [ -d "$aar"res ] && res_args+=(-S "$aar"res)
    if [ -s "$aar"R.txt ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar"AndroidManifest.xml | head -n 1)")
    fi
done
aapt package -f -m --auto-add-overlay --no-crunch -0 mp3 -0 m4a \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" -A src/main/assets \
    -I "$framework_res" -J "$target/generated-sources/r" -F "$target/app.apk" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$target/app.apk
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.cynonix.ramadanassistant
PROPS
