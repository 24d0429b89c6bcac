#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs that dependency:copy-dependencies put in
# target/aars, makes R for the app and each library with aapt, copies the sources that are not on the
# pom's exclude list to target/src and writes Robolectric's test_config.properties.
# Usage: android-prepare.sh FRAMEWORK_RES_APK "EXCLUDES"
set -euo pipefail
cd "$(dirname "$0")/.."
root=$(pwd)
framework=$1
excludes=${2:-}
t=$root/target
[ -f "$framework" ] || { echo "missing $framework: apt-get install aapt android-framework-res" >&2; exit 1; }
command -v aapt >/dev/null || { echo "missing aapt: apt-get install aapt" >&2; exit 1; }

# 1. AARs: classes into target/classes, where javac and kotlinc see them (kotlinc writes elsewhere:
#    it does not see nested classes in its own output folder), res/ patched for aapt v1.
if [ ! -f "$t/aar/.done" ]; then
  rm -rf "$t/aar"; mkdir -p "$t/aar" "$t/classes"
  for aar in "$t"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    d=$t/aar/$name
    mkdir -p "$d"
    (cd "$d" && unzip -qo "$aar" 'classes.jar' 'res/*' 'AndroidManifest.xml' 'libs/*' 2>/dev/null || true)
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$jar" ] && (cd "$t/classes" && unzip -qo "$jar")
    done
    sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1 > "$d/package"
    if [ -d "$d/res" ]; then
      find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
        -e '/<attr [^>]*name="android:/ s# format="[^"]*"##' {} +
      find "$d/res" -path '*/layout*' -name '*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
    fi
  done
  # AARs that only the tests use (Robolectric's androidx.test): classes on surefire's classpath.
  rm -rf "$t/test-aar-classes"; mkdir -p "$t/test-aar-classes"
  for aar in "$t"/test-aars/*.aar; do
    [ -f "$t/aars/$(basename "$aar")" ] && continue
    unzip -p "$aar" classes.jar > "$t/test.jar" && (cd "$t/test-aar-classes" && unzip -qo "$t/test.jar")
  done
  rm -f "$t/test.jar"
  touch "$t/aar/.done"
fi

# 2. R.java for the app and every library, and the resource apk that Robolectric reads.
res_args=()
packages=()
for d in "$t"/aar/*/; do
  [ -d "$d/res" ] && res_args+=(-S "$d/res")
  p=$(cat "$d/package"); [ -n "$p" ] && packages+=("$p")
done
rm -rf "$t/generated-sources/r"; mkdir -p "$t/generated-sources/r"
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" "${assets[@]}" \
  -I "$framework" -J "$t/generated-sources/r" -F "$t/resources.ap_" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")"

# 3. Sources less the exclude list.
rm -rf "$t/src"; mkdir -p "$t/src"
cp -r src/main/java/. "$t/src/"
[ -d stubs ] && cp -r stubs/. "$t/src/"
(cd "$t/src" && for pattern in $excludes; do rm -rf $pattern; done)

# 4. Robolectric's view of the app.
mkdir -p "$t/test-classes/com/android/tools"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_merged_assets=$root/src/main/assets
android_custom_package=com.welviren.tiaoselr
EOF
