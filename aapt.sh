#!/usr/bin/env bash
# Links src/main/res with every AAR's res/ (unpacked from target/aars) by Debian's aapt: writes the R classes of the
# app and of each library package into target/generated-sources/r and the resource package target/resources.ap_,
# and unpacks each AAR's classes.jar into target/classes. Called by Maven in generate-sources; $1 is target/.
set -euo pipefail
cd "$(dirname "$0")"
target=$(cd "$1" && pwd)
res=() packages=()
for file in "$target"/aars/*.aar; do
    aar=${file%.aar}
    rm -rf "$aar" && mkdir -p "$aar" && (cd "$aar" && jar xf "$file")
    if [ -d "$aar/res" ]; then
        # aapt v1 reads no <id name=".."/> in values; it reads <item type="id" name=".."/>
        find "$aar/res" -name '*.xml' -path '*values*' -exec sed -i 's#<id name="\([^"]*\)"/>#<item type="id" name="\1"/>#g' {} +
        res+=(-S "$aar/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)")
    fi
    if [ -f "$aar/classes.jar" ]; then
        mkdir -p "$target/classes" && (cd "$target/classes" && jar xf "$aar/classes.jar")
    fi
done
mkdir -p "$target/generated-sources/r"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/r" -F "$target/resources.ap_" --extra-packages "$extra"
