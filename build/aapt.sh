#!/bin/bash
# Android build steps Maven cannot do by itself (no SDK, no 'aar' unarchiver):
#  1. unpack every AAR copied by maven-dependency-plugin (main: support libs, test: androidx.test)
#  2. put their classes.jar (+ libs/*.jar) contents into target/classes resp. target/test-classes
#  3. compile app res + all AAR res with Debian's aapt, write R.java for the app package and for
#     every AAR package (--extra-packages), and pack the resources into an .ap_ for Robolectric.
# Usage: aapt.sh <basedir> <build-dir> <out-ap_>
set -euo pipefail
BASEDIR=$1; TARGET=$2; OUT=$3
AAPT=${AAPT:-aapt}
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v "$AAPT" >/dev/null || { echo "aapt missing: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK missing: apt-get install android-framework-res" >&2; exit 1; }

extract() { # zip dest
  mkdir -p "$2"
  if command -v unzip >/dev/null; then unzip -q -o "$1" -d "$2"; else (cd "$2" && jar xf "$1"); fi
}

# 1+2: unpack AARs, spill their classes
for kind in main test; do
  if [ "$kind" = main ]; then CLASSES="$TARGET/classes"; else CLASSES="$TARGET/test-classes"; fi
  rm -rf "$TARGET/aar/$kind"; mkdir -p "$TARGET/aar/$kind" "$CLASSES"
  for aar in "$TARGET/aar/$kind-aars"/*.aar; do
    if [ ! -e "$aar" ]; then continue; fi
    d="$TARGET/aar/$kind/$(basename "$aar" .aar)"
    extract "$aar" "$d"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      if [ -f "$j" ]; then extract "$j" "$CLASSES"; fi
    done
  done
  rm -rf "$CLASSES/META-INF"
done

# 3: resources
ARGS=(-S "$BASEDIR/src/main/res")
PKGS=(com.belbelix.sdk.video) # the video-ad part reads its resources through its own R
for d in "$TARGET/aar/main"/*/; do
  d=${d%/}
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then ARGS+=(-S "$d/res"); fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)
  if [ -n "$pkg" ]; then PKGS+=("$pkg"); fi
done
if [ -d "$BASEDIR/src/main/assets" ]; then ARGS+=(-A "$BASEDIR/src/main/assets"); fi
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)

GEN="$TARGET/generated-sources/r"
rm -rf "$GEN"; mkdir -p "$GEN" "$(dirname "$OUT")"
"$AAPT" package -f -m --auto-add-overlay \
  -M "$BASEDIR/src/main/AndroidManifest.xml" \
  -I "$FRAMEWORK" \
  "${ARGS[@]}" \
  -J "$GEN" --extra-packages "$EXTRA" \
  -F "$OUT"
echo "aapt: $(find "$GEN" -name R.java | wc -l) R.java, ${#ARGS[@]} args, $OUT"
