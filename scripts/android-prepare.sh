#!/bin/sh
# Runs in generate-sources: unpacks the AARs that dependency:copy-dependencies put in target/aars, puts their
# classes on the class path (target/classes), and makes R and the resource apk with Debian's aapt from the app's
# res and each library's res (aapt 1 needs three small fixes on library res, none on the app's).
set -e
T=target
A=$T/aar
R=$T/generated-sources/r
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$A" "$R"
mkdir -p "$A" "$R" "$T/classes"
res=""
pkgs=com.weltatra.yizhiliao
for f in "$T"/aars/*.aar; do
    d="$A/$(basename "$f" .aar)"
    mkdir -p "$d"
    unzip -qo "$f" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$T/classes"
    for j in "$d"/libs/*.jar; do
        [ -f "$j" ] && unzip -qo "$j" -d "$T/classes"
    done
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
        # <id name="x"/> is aapt 2 only; android: attrs in a styleable take no format in aapt 1.
        find "$d/res" -name '*.xml' -path '*/values*' -exec sed -i \
            -e 's/<id name=\("[^"]*"\)\s*\/>/<item type="id" name=\1\/>/g' \
            -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' \
            -e 's/\(<attr name="android:[^"]*"\) format="[^"]*"/\1/g' {} +
        # ids referenced as @id/x before their @+id/x
        ids=$(grep -rhoE '"@id/[A-Za-z0-9_]+' "$d/res" | sed 's/"@id\///' | sort -u)
        if [ -n "$ids" ]; then
            mkdir -p "$d/res/values"
            { echo '<resources>'; for i in $ids; do echo "<item type=\"id\" name=\"$i\"/>"; done; echo '</resources>'; } \
                > "$d/res/values/aapt-referenced-ids.xml"
        fi
        res="$res -S $d/res"
        pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"
    fi
done
# shellcheck disable=SC2086
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res \
    -I "$FRAMEWORK" -J "$R" -F "$T/resources.ap_" --extra-packages "$pkgs"
