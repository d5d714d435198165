#!/bin/bash
# Unpacks the AARs that Maven resolved (their classes into target/classes, the test-only ones into
# target/test-classes) and makes R for the app, the SDK and every library package, and the
# resource apk that Robolectric loads, with Debian's aapt in one run.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p "$T/aar" "$T/classes" "$T/test-classes" "$T/generated-sources/r"
RES=()
PKGS=com.dalrevex.sdk

unpack() {
    local aar=$1 dest=$2 d
    d=$T/aar/$(basename "$aar" .aar)
    if [ ! -d "$d" ]; then
        mkdir -p "$d"
        unzip -qo "$aar" -d "$d"
        # aapt v1 knows neither <id name=".."/> in values nor the API 31 attribute android:lStar.
        if [ -d "$d/res" ]; then
            find "$d/res" -name '*.xml' -path '*values*' -exec sed -i \
                -e 's#<id name="\([^"]*\)"[ ]*/>#<item type="id" name="\1"/>#g' \
                -e 's#<attr name="android:lStar"[ ]*/>#<attr name="android_lStar" format="float"/>#g' {} +
        fi
    fi
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$dest" -x 'META-INF/*' >/dev/null 2>&1
    for j in "$d"/libs/*.jar; do
        [ -f "$j" ] && unzip -qo "$j" -d "$dest" -x 'META-INF/*' >/dev/null 2>&1
    done
    return 0
}

for aar in $(tr ':' '\n' < "$T/main-aars.txt"); do
    unpack "$aar" "$T/classes"
    d=$T/aar/$(basename "$aar" .aar)
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
        RES+=(-S "$d/res")
        PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
    fi
done
for aar in $(tr ':' '\n' < "$T/test-aars.txt"); do
    grep -q "$aar" "$T/main-aars.txt" || unpack "$aar" "$T/test-classes"
done

aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res "${RES[@]}" \
    -J "$T/generated-sources/r" -F "$T/fhp2.ap_" \
    --extra-packages "$PKGS"
