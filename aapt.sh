#!/bin/bash
# Run by the build (pom.xml) after copy-dependencies has left the AARs in target/aar:
# their classes go to target/classes, and their res/ join the app's in one aapt run
# that writes the R classes and target/resources.apk for Robolectric.
set -e
cd target/aar
res=""
for aar in *.aar; do
    dir=${aar%.aar}
    rm -rf "$dir"
    unzip -q "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -d ../classes -x 'META-INF/*'; fi
    if [ -d "$dir/res" ]; then res="$res -S target/aar/$dir/res"; fi
done
cd ../..
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J target/generated-sources/r -F target/resources.apk \
    --extra-packages android.support.v7.appcompat:android.support.compat:android.support.coreui:android.support.fragment:android.support.graphics.drawable
