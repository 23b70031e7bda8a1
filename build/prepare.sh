#!/usr/bin/env bash
# Run by the build (generate-sources). Unpacks the support library's AARs, whose classes Maven does
# not put on a class path: their classes.jar and libs/*.jar go into target/classes (the test
# AARs into target/test-classes). Then aapt builds R.java (target/generated-sources/r) and the
# resource table (target/resources.ap_) from the app's resources and the libraries'.
set -euo pipefail
target=$1
framework=$2
root=$(cd "$(dirname "$0")/.." && pwd)

unpack() {
    local from=$1 classes=$2 aar name dir jar
    mkdir -p "$classes"
    for aar in "$from"/*.aar; do
        [ -e "$aar" ] || continue
        name=$(basename "$aar" .aar)
        dir=$target/aar/$name
        if [ ! -f "$dir/.unpacked" ]; then
            rm -rf "$dir" && mkdir -p "$dir"
            unzip -qo "$aar" -d "$dir"
            touch "$dir/.unpacked"
        fi
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -e "$jar" ] || continue
            unzip -qo "$jar" -d "$classes" -x 'META-INF/*' || [ $? -eq 11 ]
        done
    done
    return 0
}
unpack "$target/aars/main" "$target/classes"
unpack "$target/aars/test" "$target/test-classes"

# Library resources go after the app's, dependents before their dependencies.
order="design appcompat-v7 recyclerview-v7 cardview-v7 transition coordinatorlayout support-media-compat support-compat"
res=(-S "$root/src/main/res")
packages=com.cybezo.decoder
seen=" "
for name in $order $(ls "$target/aar"); do
    for dir in "$target"/aar/*."$name"-[0-9]* "$target/aar/$name"; do
        [ -d "$dir" ] || continue
        case "$seen" in *" $dir "*) continue ;; esac
        seen="$seen$dir "
        if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
            res+=(-S "$dir/res")
        fi
        if [ -s "$dir/R.txt" ]; then
            packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
        fi
    done
done

gen=$target/generated-sources/r
rm -rf "$gen" && mkdir -p "$gen"
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" -A "$root/src/main/assets" "${res[@]}" \
    -I "$framework" --extra-packages "$packages" -J "$gen" -F "$target/resources.ap_"

# Progress: first-commit Java files in the build (the pom's <excludes> lists those still out).
if first=$(git -C "$root" rev-list --max-parents=0 HEAD 2>/dev/null | tail -n 1) && [ -n "$first" ]; then
    all=$(git -C "$root" ls-tree -r --name-only "$first" -- src/main/java | grep -c '\.java$')
    out=$(git -C "$root" ls-tree -r --name-only "$first" -- src/main/java | sed 's|^src/main/java/||' \
        | grep -cxFf <(sed -n 's|.*<exclude>\(.*\)</exclude>.*|\1|p' "$root/pom.xml") || true)
    echo "First-commit Java files compiled: $((all - out)) of $all"
fi
