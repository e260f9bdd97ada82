#!/usr/bin/env bash
# Generates what Maven cannot: unpacks the Android libraries (AAR, apklib) that Maven only
# downloads, compiles the AIDL interfaces and links the resources with Debian's aapt into the
# R classes and the resources package that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/test-classes $T/aars $T/generated-sources/r $T/generated-sources/aidl

res_args=()
packages=()
for lib in $T/libs/*.apklib $T/libs/*.aar; do
    name=$(basename "$lib")
    dir=$T/aars/${name%.*}
    [ "${name##*.}" = apklib ] && dir=$T/apklib
    if [ ! -d "$dir" ]; then
        unzip -q -o "$lib" -d "$dir"
        if [ -f "$dir/classes.jar" ]; then
            case $name in
                androidx.*) unzip -q -o "$dir/classes.jar" -d $T/test-classes -x 'META-INF/*' ;;
                *) unzip -q -o "$dir/classes.jar" -d $T/classes -x 'META-INF/*' ;;
            esac
        fi
    fi
    case $name in androidx.*) continue ;; esac
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done

for f in $(grep -rl '^interface' src/main/aidl); do
    aidl -Isrc/main/aidl -o$T/generated-sources/aidl "$f"
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I $FRAMEWORK \
    -S src/main/res "${res_args[@]}" --extra-packages "$extra" \
    -J $T/generated-sources/r -F $T/resources.ap_

mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=brarinex.livemicrophone
PROPS
