#!/usr/bin/env bash
# Build step (called by Maven in generate-sources): unpacks the AARs that Maven copied, puts their
# classes on the class path, and runs Debian's aapt over the app's and the AARs' resources to make
# R.java (app and library packages) and target/resources.ap_ for Robolectric.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/aar $T/classes $T/test-classes $T/generated-sources/aapt

# 1. Unpack each AAR once; classes go to target/classes (test-only AARs to target/test-classes).
unpack() { # $1 aar file, $2 classes dir
  local name; name=$(basename "$1" .aar)
  local dir=$T/aar/$name
  if [ ! -f "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$1" -d "$dir"
    [ -d "$dir/res" ] && python3 tools/fix-aar-res.py "$dir/res"
    touch "$dir/.done"
  fi
  if [ ! -f "$dir/.unpacked-$(basename "$2")" ]; then
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$2"; fi
    done
    find "$2" -name module-info.class -delete
    touch "$dir/.unpacked-$(basename "$2")"
  fi
}
for aar in $T/aars-main/*.aar; do unpack "$aar" $T/classes; done
for aar in $T/aars-all/*.aar; do
  [ -f "$T/aars-main/$(basename "$aar")" ] || unpack "$aar" $T/test-classes
done

# 2. A tiny "android" package with the framework attributes newer than Debian's API 29
#    framework-res.apk that androidx uses; ids are those of android.R.attr in API 35.
EXTRA=$T/android-extra
if [ ! -f $EXTRA/extra.apk ]; then
  mkdir -p $EXTRA/res/values
  cat > $EXTRA/AndroidManifest.xml <<'XML'
<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>
XML
  cat > $EXTRA/res/values/public.xml <<'XML'
<resources>
    <attr name="lStar" format="float"/>
    <attr name="windowOptOutEdgeToEdgeEnforcement" format="boolean"/>
    <public type="attr" name="lStar" id="0x01010647"/>
    <public type="attr" name="windowOptOutEdgeToEdgeEnforcement" id="0x0101069a"/>
</resources>
XML
  aapt package -x -f -M $EXTRA/AndroidManifest.xml -S $EXTRA/res -F $EXTRA/extra.apk
fi

# 3. R.java and resources.ap_: the app's res first, each AAR's res as an overlay.
RES=(-S src/main/res)
PKGS=()
for aar in $T/aars-main/*.aar; do
  dir=$T/aar/$(basename "$aar" .aar)
  # The old support library (android.support.*, used by the bundled collection SDK) clashes with
  # androidx's resources; only its classes are used.
  case $(basename "$aar") in com.android.support.*) continue ;; esac
  [ -d "$dir/res" ] && RES+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    # src/main/java holds its own copy of androidx.viewpager.R, so aapt leaves that one out.
    [ -n "$pkg" ] && [ "$pkg" != androidx.viewpager ] && PKGS+=("$pkg")
  fi
done
EXTRA_PKGS=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)
ASSETS=()
[ -d src/main/assets ] && ASSETS=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml "${RES[@]}" "${ASSETS[@]}" \
  -I $FRAMEWORK -I $EXTRA/extra.apk \
  -J $T/generated-sources/aapt --extra-packages "$EXTRA_PKGS" \
  -F $T/resources.ap_ 2> >(grep -v 'ResourceType W' >&2)
