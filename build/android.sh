#!/usr/bin/env bash
# Android build steps that Maven has no plugin for, run at generate-sources (see pom.xml):
# unpacks the AARs that copy-dependencies left in target/aars, links the resources with Debian's
# aapt into R.java and target/app.apk, and turns the AIDL files into Java.
set -euo pipefail
cd "$(dirname "$0")/.."

target=target
aars=$target/aars
gen=$target/generated-sources/android
framework=/usr/share/android-framework-res/framework-res.apk
rm -rf "$aars/x" "$gen"
mkdir -p "$aars/x" "$gen" "$target/classes" "$target/test-classes"

# Each AAR's classes go where the compiler and Robolectric find them: main ones into
# target/classes, the test-only ones into target/test-classes.
res_dirs=()
packages=()
for aar in "$aars"/test/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$aars/x/$name
    unzip -q -o "$aar" -d "$dir"
    out=$target/test-classes
    [ -f "$aars/main/$name.aar" ] && out=$target/classes
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$out"
    [ "$out" = "$target/classes" ] || continue
    if [ -d "$dir/res" ]; then
        # Debian's aapt reads neither of these aapt2 forms.
        find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i -E \
            -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
            -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
            -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +
        res_dirs+=(-S "$dir/res")
    fi
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n -E 's/.*package="([^"]*)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml \
    -S src/main/res "${res_dirs[@]}" \
    -A src/main/assets \
    -I "$framework" \
    -J "$gen" \
    --extra-packages "$extra" \
    -F "$target/app.apk"

aidl --lang=java -I src/main/aidl -o "$gen" src/main/aidl/com/lanvaro/v900/*.aidl
