#!/usr/bin/env bash
# Build step run by Maven at generate-sources: puts the classes of the AARs that maven-dependency-plugin
# copied into target/aars (app) and target/test-aars (tests) on the class path, and runs Debian's aapt
# once over the app's and the AARs' resources to make R (app and libraries) and target/resources.ap_.
set -eu
cd "$(dirname "$0")"
out=target/aar
rm -rf "$out" target/generated-sources/r
mkdir -p "$out" target/classes target/test-classes target/generated-sources/r
res=() packages=()
for aar in target/aars/*.aar target/test-aars/*.aar; do
    name=$(basename "$aar" .aar)
    dest=target/classes
    if [[ $aar == target/test-aars/* ]]; then
        [ -e "target/aars/$name.aar" ] && continue
        dest=target/test-classes
    fi
    unzip -q -o "$aar" -d "$out/$name"
    for jar in "$out/$name"/classes.jar "$out/$name"/libs/*.jar; do
        [ -e "$jar" ] && unzip -q -o "$jar" -d "$dest"
    done
    [ "$dest" = target/classes ] || continue
    if [ -n "$(ls -A "$out/$name/res" 2>/dev/null)" ]; then
        res+=(-S "$out/$name/res")
    fi
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/$name/AndroidManifest.xml" | head -n 1)")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    --extra-packages "$extra" -I /usr/share/android-framework-res/framework-res.apk \
    -J target/generated-sources/r -F target/resources.ap_
