#!/usr/bin/env bash
# Links the app's resources with the AARs' (Debian's aapt2 against Debian's framework-res.apk),
# generates R for the app and each library package, puts the AARs' classes on the classpath and
# writes Robolectric's test_config.properties. Argument: the build directory.
set -euo pipefail
B="$1"; ROOT="$(cd "$(dirname "$0")/.." && pwd)"
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$B/aar" "$B/test-aar" "$B/flat" "$B/generated/r" "$B/classes" "$B/test-classes/com/android/tools"
flats=(); pkgs=()
for kind in aar test-aar; do
  for f in "$B/$kind-files"/*.aar; do
    d="$B/$kind/$(basename "$f" .aar)"
    [ -d "$d" ] || unzip -qo "$f" -d "$d"
  done
done
for aar in "$B"/aar/*/; do
  name=$(basename "$aar")
  [ -f "$aar/classes.jar" ] && unzip -qo "$aar/classes.jar" -d "$B/classes"
  if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
    [ "$B/flat/$name.zip" -nt "$aar/res" ] || aapt2 compile --dir "$aar/res" -o "$B/flat/$name.zip"
    flats+=(-R "$B/flat/$name.zip")
  fi
  if [ -s "$aar/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)")
  fi
done
for aar in "$B"/test-aar/*/; do
  [ -f "$aar/classes.jar" ] && unzip -qo "$aar/classes.jar" -d "$B/test-classes"
done
rm -f "$B/flat/app.zip"
aapt2 compile --dir "$ROOT/src/main/res" -o "$B/flat/app.zip"
extra=$(IFS=:; echo "${pkgs[*]}")
aapt2 link -o "$B/app.ap_" -I "$FRAMEWORK" --manifest "$ROOT/src/main/AndroidManifest.xml" \
  --java "$B/generated/r" --auto-add-overlay "${flats[@]}" -R "$B/flat/app.zip" \
  -A "$ROOT/src/main/assets" --extra-packages "$extra"
cat > "$B/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_resource_apk=$B/app.ap_
android_custom_package=ir.pribedex.konjed
PROPS
