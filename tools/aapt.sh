#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars, puts their classes on the class path
# (target/classes) and makes R.java for the app and every library package with Debian's aapt.
# Usage: tools/aapt.sh <basedir> <target>
set -euo pipefail
BASEDIR=$1
TARGET=$2
AARS=$TARGET/aars
CLASSES=$TARGET/classes
GEN=$TARGET/generated-sources/aapt
ASSETS=$TARGET/merged-assets
APK=$TARGET/resources.ap_
MANIFEST=$BASEDIR/src/main/AndroidManifest.xml
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}

command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK missing: apt-get install -y android-framework-res" >&2; exit 1; }

rm -rf "$GEN" "$ASSETS"
mkdir -p "$CLASSES" "$GEN" "$ASSETS"

unz() { # unz <zip> <dest-dir>
  mkdir -p "$2"
  if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2"; else (cd "$2" && jar xf "$1"); fi
}

for aar in "$AARS"/*.aar; do
  [ -e "$aar" ] || continue
  unz "$aar" "${aar%.aar}"
done

while IFS= read -r -d '' jar; do
  unz "$jar" "$CLASSES"
done < <(find "$AARS" \( -name classes.jar -o -path '*/libs/*.jar' \) -print0 | sort -z)

# aapt v1: the first -S wins on duplicates, so the app's res goes first.
app_pkg=$(grep -o 'package="[^"]*"' "$MANIFEST" | head -1 | cut -d'"' -f2)
res_args=(-S "$BASEDIR/src/main/res")
pkgs=()
while IFS= read -r -d '' m; do
  d=$(dirname "$m")
  p=$(grep -o 'package="[^"]*"' "$m" | head -1 | cut -d'"' -f2)
  [ -n "$p" ] && [ "$p" != "$app_pkg" ] && pkgs+=("$p")
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res_args+=(-S "$d/res"); fi
  if [ -d "$d/assets" ]; then cp -r "$d/assets/." "$ASSETS/"; fi
done < <(find "$AARS" -name AndroidManifest.xml -print0 | sort -z)
if [ -d "$BASEDIR/src/main/assets" ]; then cp -r "$BASEDIR/src/main/assets/." "$ASSETS/"; fi
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)

aapt package -f -m --auto-add-overlay --no-crunch \
  -M "$MANIFEST" -I "$FRAMEWORK" "${res_args[@]}" -A "$ASSETS" \
  -J "$GEN" --extra-packages "$extra" -F "$APK"
