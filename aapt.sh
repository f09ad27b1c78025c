#!/usr/bin/env bash
# Run by Maven at generate-sources. Unpacks the AndroidX AARs that Maven copied to target/aar (their
# classes into target/classes, or target/test-classes for test-only ones) and links their resources,
# the library's and the example's with Debian's aapt: the R classes to target/generated-sources/r
# and the resource table that Robolectric reads to target/resources.ap_.
set -euo pipefail
cd target
res="-S ../src/main/res -S ../example/res"
packages=example
for aar in aar/*/*.aar; do
    dir=${aar%.aar}
    mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    case $aar in aar/test/*) classes=test-classes ;; *) classes=classes ;; esac
    [ ! -f "$dir/classes.jar" ] || unzip -qo "$dir/classes.jar" -d "$classes"
    if [ -d "$dir/res" ]; then
        # aapt 1 takes an id only as <item type="id">.
        find "$dir/res" -name '*.xml' -exec sed -i 's/<id name="\([^"]*\)"\/>/<item type="id" name="\1"\/>/g' {} +
        res="$res -S $dir/res"
        packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")"
    fi
done
mkdir -p generated-sources/r
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk $res --extra-packages "$packages" \
    -J generated-sources/r -F resources.ap_
