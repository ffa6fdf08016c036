#!/usr/bin/env bash
# Unpacks the AAR dependencies onto the class path and compiles the app's and the AARs' resources
# with Debian's aapt v1 into target/resources.ap_ and the R classes. Run by Maven (generate-sources).
set -euo pipefail
android_all="$1"
target="${2:-target}"
framework=/usr/share/android-framework-res/framework-res.apk
gen=$target/generated-sources/r
apk=$target/resources.ap_

if [ -f "$apk" ] && [ -z "$(find src/main/res src/main/AndroidManifest.xml build "$target/aars.txt" -newer "$apk" 2>/dev/null | head -1)" ]; then
    exit 0
fi

mkdir -p "$target/classes" "$target/aar"
res_dirs=()
packages=(com.welvelia.shades)
while read -r aar; do
    [ -n "$aar" ] || continue
    dir=$target/aar/$(basename "$aar" .aar)
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$target/classes"
        for jar in "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes"
        done
        [ -d "$dir/res" ] && python3 build/aapt1res.py "$dir/res"
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_dirs+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done < <(tr ':' '\n' < "$target/aars.txt")

shim=$target/framework-shim.apk
if [ ! -f "$shim" ]; then
    python3 build/shim.py "$android_all" "$framework" "$target/shim"
    aapt package -f -x -M "$target/shim/AndroidManifest.xml" -S "$target/shim/res" -F "$shim" 2>/dev/null
fi

rm -rf "$gen" "$apk"
mkdir -p "$gen"
extra=$(IFS=:; echo "${packages[*]}")
status=0
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_dirs[@]}" \
    -I "$framework" -I "$shim" -J "$gen" --extra-packages "$extra" -F "$apk" > "$target/aapt.log" 2>&1 || status=$?
grep -i -e error -e 'not found' -e 'no resource' "$target/aapt.log" | grep -v -e '#01010647' -e 'ResourceType' >&2 || true
[ "$status" = 0 ] || { rm -f "$apk"; exit "$status"; }
find "$gen" -name R.java -exec perl -0pi -e 's#/\*\*.*?\*/##gs; s#\n\s*\n#\n#g' {} +
