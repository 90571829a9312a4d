#!/usr/bin/env bash
# Build step run by Maven in the initialize phase (see pom.xml):
# unpacks the AARs that maven-dependency-plugin copied, puts their classes.jar on target/classes,
# runs Debian's aapt once to make every R class and the resource apk, writes Robolectric's
# test_config.properties, and builds the JNI stand-ins in stubs/ with gcc.
set -euo pipefail
T=${1:-target}
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/aar" "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools" "$T/native"
res_args=()
pkgs=(net.fenrezo.android.common net.fenrezo.android.ui net.fenrezo.android.media net.fenrezo.android.extension)
for a in "$T"/aars/*.aar; do
    n=$(basename "$a" .aar)
    d="$T/aar/$n"
    if [ ! -f "$d/.done" ]; then
        rm -rf "$d"; mkdir -p "$d"
        unzip -q -o "$a" -d "$d"
        if [ -f "$d/classes.jar" ]; then
            unzip -q -o "$d/classes.jar" -d "$T/classes" -x 'META-INF/*'
        fi
        touch "$d/.done"
    fi
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
        res_args+=(-S "$d/res")
    fi
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && pkgs+=("$pkg")
done
rm -rf "$T/generated-sources/r"; mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -I "$FRAMEWORK" -J "$T/generated-sources/r" -F "$T/resources.ap_" \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_resource_apk=$(cd "$T" && pwd)/resources.ap_
android_custom_package=net.fenrezo.xuelec2
PROPS
for c in stubs/native/*.c; do
    [ -f "$c" ] || continue
    lib=$(basename "$c" .c)
    gcc -shared -fPIC -O2 -I"${JAVA_HOME:-/usr/lib/jvm/default-java}/include" \
        -I"${JAVA_HOME:-/usr/lib/jvm/default-java}/include/linux" \
        -o "$T/native/lib$lib.so" "$c" -lmp3lame
done
