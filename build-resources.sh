#!/bin/sh
# Runs Debian's aapt over the app's and the AARs' resources: R.java for com.raldeto and each
# library package, and target/resources.ap_ for Robolectric. Puts each AAR's classes in
# target/classes, where javac and surefire both see them.
set -e
cd "$(dirname "$0")"
mkdir -p target/classes target/generated-sources/r
res=""
for aar in target/aars/*.aar; do
    dir="${aar%.aar}"
    [ -d "$dir" ] || unzip -qo "$aar" -d "$dir"
done
packages=""
for manifest in $(find target/aars -name AndroidManifest.xml | sort); do
    dir=$(dirname "$manifest")
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res="$res -S $dir/res"
    fi
    if [ -s "$dir/R.txt" ]; then
        package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$manifest" | head -1)
        packages="$packages${packages:+:}$package"
    fi
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then
            unzip -qo "$jar" -d target/classes
        fi
    done
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -S src/main/res -S stubs/res $res -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J target/generated-sources/r --extra-packages "$packages" \
    -F target/resources.ap_
