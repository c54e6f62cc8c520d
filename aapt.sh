#!/bin/bash
# Run by the build (pom.xml) after copy-dependencies has left the AARs in target/aar and
# target/test-aar: their classes go to target/classes and target/test-classes, and the res/
# of target/aar join the app's in one aapt run that writes R and target/resources.apk.
set -e
cd target
classes() { # the classes of AAR $1 into folder $2
    unzip -p "$1" classes.jar > "$1.jar"
    unzip -qo "$1.jar" -d "$2" -x 'META-INF/*'
}
for aar in test-aar/*.aar; do
    classes "$aar" test-classes
done
res=""
for aar in aar/*.aar; do
    classes "$aar" classes
    dir=${aar%.aar}
    rm -rf "$dir"
    unzip -q "$aar" 'res/*' -d "$dir" || true
    if [ -d "$dir/res" ]; then res="$res -S target/$dir/res"; fi
done
cd ..
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J target/generated-sources/r -F target/resources.apk \
    --extra-packages android.support.v7.appcompat:android.support.compat:android.support.coreui:android.support.fragment:android.support.graphics.drawable
