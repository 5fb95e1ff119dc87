#!/usr/bin/env bash
# Android resource step of the Maven build (no Android SDK here): Debian's aapt v1 packages the app's
# resources with those of each unpacked AAR, makes R for the app and each library package, writes the
# packaged resources that Robolectric reads, and puts each AAR's classes into target/classes.
# Usage: build/resources.sh <target dir>
set -euo pipefail
target=$1
aars=$target/aar
res=$target/aar-res
fw=/usr/share/android-framework-res/framework-res.apk
rm -rf "$res" "$target/generated-sources/r" && mkdir -p "$res" "$target/generated-sources/r" "$target/classes"

libs=() pkgs=()
for aar in "$aars"/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$aars/$name/
  rm -rf "$dir" && unzip -qo "$aar" 'classes.jar' 'libs/*' 'res/*' AndroidManifest.xml -d "$dir" 2>/dev/null || true
  for jar in "$dir"classes.jar "$dir"libs/*.jar; do
    [ -f "$jar" ] && unzip -qqo "$jar" -d "$target/classes"
  done
  [ -d "$dir/res" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && pkgs+=("$pkg")
  # aapt v1 with the API 29 framework knows neither android:lStar, <macro> nor <id>, and constraintlayout
  # gives android:translationX/Y/Z a format again, and layouts name ids before they define them:
  # mend a copy of the library's resources.
  cp -r "$dir/res" "$res/$name"
  find "$res/$name" -name '*.xml' -print0 | xargs -0 sed -i -E \
    -e '/<attr name="android:lStar"\/>/d' -e 's/ android:lStar="[^"]*"//g' \
    -e '/<macro /d' \
    -e 's/<attr format="dimension" name="(android:translation[XYZ])"\/>/<attr name="\1"\/>/' \
    -e 's/<id name="([^"]*)"\/>/<item type="id" name="\1"\/>/g' \
    -e 's/"@id\//"@+id\//g'
  libs+=(-S "$res/$name")
done

# AARs that only the tests use (androidx.test) go onto the test class path
mkdir -p "$target/test-classes"
for aar in "$target"/aar-test/*.aar; do
  [ -f "$aar" ] && unzip -p "$aar" classes.jar > "$target/aar-test/classes.jar" && unzip -qqo "$target/aar-test/classes.jar" -d "$target/test-classes"
done

extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --extra-packages "$extra" \
  -M src/main/AndroidManifest.xml -S src/main/res "${libs[@]}" -I "$fw" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"

# androidx.core reads android:lStar (API 31) through R.styleable.ColorStateListItem_android_lStar, which
# aapt could not make against the API 29 framework: put it back into each generated R, in sorted place
python3 - "$target/generated-sources/r" <<'PY'
import pathlib, re, sys
LSTAR = 0x0101064f
for path in pathlib.Path(sys.argv[1]).rglob("R.java"):
    text = path.read_text()
    m = re.search(r"(public static final int\[\] ColorStateListItem = \{)([^}]*)\}", text)
    if not m or "ColorStateListItem_android_lStar" in text:
        continue
    ids = [int(v, 16) for v in re.findall(r"0x[0-9a-f]+", m.group(2))]
    new = sorted(ids + [LSTAR])
    text = text[:m.start(2)] + " " + ", ".join("0x%08x" % v for v in new) + " " + text[m.end(2):]
    text = re.sub(r"(public static final int ColorStateListItem_\w+ = )(\d+);",
                  lambda f: "%s%d;" % (f.group(1), new.index(ids[int(f.group(2))])), text)
    text = text.replace("public static final int ColorStateListItem_alpha",
                        "public static final int ColorStateListItem_android_lStar = %d;\n        public static final int ColorStateListItem_alpha" % new.index(LSTAR), 1)
    path.write_text(text)
PY

# Robolectric's binary resource mode reads these
mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.telbeza.lonestar
PROPS
