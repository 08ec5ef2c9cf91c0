#!/usr/bin/env bash
# Build step run by Maven (process-sources): unpacks each AAR in target/aar, puts its classes in
# target/classes, and has aapt write R.java for the app and every library package, and
# target/res.apk, the resources that Robolectric loads.
set -e
t=target
mkdir -p $t/classes $t/generated-sources/r
res=(-S src/main/res)
assets=(-A src/main/assets)
packages=
for aar in $t/aar/*.aar; do
    d=${aar%.aar}
    rm -rf "$d"
    unzip -qo "$aar" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $t/classes -x 'META-INF/*'
    [ -d "$d/res" ] && res+=(-S "$d/res")
    [ -d "$d/assets" ] && assets+=(-A "$d/assets")
    packages=$packages${packages:+:}$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" "${assets[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r \
    --extra-packages "$packages" -F $t/res.apk
