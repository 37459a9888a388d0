#!/usr/bin/env bash
# Does the Android part of the build that plain Maven can't: unpacks the AARs that
# maven-dependency-plugin copied to target/aar (classes into target/classes, or test-classes for
# Robolectric's own), compiles the app's res/ with the libraries' res/ by aapt into R.java and the
# resources apk Robolectric reads, and builds the engine libRapiCube.so with gcc.
# Usage: prepare.sh <target-dir> <java.home> <framework-res.apk>
set -euo pipefail
T=$1; JH=$2; FW=$3
cd "$(dirname "$0")/.."
rm -rf "$T/aarx" "$T/generated-sources/r"
mkdir -p "$T/classes" "$T/test-classes" "$T/aarx/ids/res/values" "$T/generated-sources/r" "$T/native" "$T/tmp"
sargs=(); pkgs=(); ids=$(mktemp)
for aar in "$T"/aar/*.aar; do
  n=$(basename "$aar" .aar); d="$T/aarx/$n"
  unzip -qo "$aar" -d "$d"
  case "$n" in monitor-*|espresso-idling-resource-*) out="$T/test-classes";; *) out="$T/classes";; esac
  for j in "$d/classes.jar" "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$out" -x 'META-INF/*'; done
  if [ -d "$d/res" ]; then
    # aapt v1 reads neither <id name=".."/> nor format= on android: attrs in declare-styleable
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#(<attr name="android:[^"]+")\s+format="[^"]*"#\1#g' \
      -e 's#<attr format="[^"]*"\s+(name="android:[^"]+")#<attr \1#g' {} +
    sargs+=(-S "$d/res")
  fi
  if [ -s "$d/R.txt" ]; then
    pkgs+=("$(sed -nE 's/.*package="([^"]+)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    awk '$2=="id"{print $3}' "$d/R.txt" >> "$ids"
  fi
done
# libraries' layouts use @id before their own @+id: declare every id that their R.txt lists
{ echo '<?xml version="1.0" encoding="utf-8"?>'; echo '<resources>'
  sort -u "$ids" | sed 's#.*#  <item type="id" name="&"/>#'; echo '</resources>'; } > "$T/aarx/ids/res/values/ids.xml"
rm -f "$ids"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${sargs[@]}" \
  -S "$T/aarx/ids/res" -I "$FW" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
gcc -shared -fPIC -O2 -Wall -I"$JH/include" -I"$JH/include/linux" src/main/c/*.c -o "$T/native/libRapiCube.so" -lm
