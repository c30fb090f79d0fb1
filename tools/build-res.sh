#!/usr/bin/env bash
# Build step (called by the pom in generate-sources): unpacks the AARs that Maven copied to
# target/aar, puts their classes into target/classes, and runs aapt over src/main/res and the
# AARs' res/ to write the R classes (app and libraries) and the resource apk Robolectric reads.
set -euo pipefail
target=$(cd "$1" && pwd); framework=$2
base=$(cd "$(dirname "$0")/.." && pwd)
x=$target/aar-x; rm -rf "$x" "$target/generated-sources/r"; mkdir -p "$x" "$target/classes" "$target/generated-sources/r"
res_args=(); pkgs=()
for aar in "$target"/aar/*.aar; do
  d=$x/$(basename "$aar" .aar); mkdir -p "$d"
  unzip -qo "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$target/classes"
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # Debian's aapt reads ids declared as <item type="id">, not as <id>
    find "$d/res" -name '*.xml' -path '*values*' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
    res_args+=(-S "$d/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    # androidx.recyclerview and androidx.lifecycle.runtime keep the R classes in src/main/java
    case "$pkg" in androidx.recyclerview|androidx.lifecycle.runtime|"") ;; *) pkgs+=("$pkg") ;; esac
  fi
done
rm -f "$target/classes/META-INF/MANIFEST.MF" "$target"/classes/META-INF/*.SF "$target"/classes/META-INF/*.RSA
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
assets=(); [ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res_args[@]}" "${assets[@]}" -I "$framework" \
  -J "$target/generated-sources/r" --extra-packages "$extra" -F "$target/resources.ap_"
