#!/usr/bin/env bash
# Run by exec-maven-plugin in generate-sources, from the project base directory.
# Arguments: extra Java packages that also get an R class (the app's former library-module packages).
# In:  $BUILD_DIR/aars/*.aar (maven-dependency-plugin copy-dependencies), src/main/res, src/main/assets,
#      src/main/AndroidManifest.xml,
#      src/main/java, build-exclude.txt or $BUILD_EXCLUDE (paths under src/main/java, a folder ending in /, kept out)
# Out: $BUILD_DIR/src-main/  <- links to the sources that are built
#      $BUILD_DIR/classes/   <- every AAR's classes.jar (and libs/*.jar), unpacked
#      $BUILD_DIR/generated-sources/r/**/R.java  <- R for the app package and every library package
#      $BUILD_DIR/app-res.apk  <- compiled resources + manifest, for Robolectric (android_resource_apk)
set -euo pipefail
shopt -s nullglob
T=${BUILD_DIR:-target}
rm -rf "$T/aar" "$T/generated-sources/r" "$T/src-main"
mkdir -p "$T/aar" "$T/classes" "$T/generated-sources/r" "$T/src-main"

src=$(cd src/main/java && pwd)
(cd "$src" && find . -type f \( -name '*.java' -o -name '*.kt' \) | sed 's|^\./||') |
  awk 'NR == FNR { if ($0 !~ /^(#|$)/) ex[$0] = 1; next }
       { p = $0; keep = 1
         if (p in ex) keep = 0
         while (keep && sub(/[^\/]*\/?$/, "", p) && p != "") if (p in ex) keep = 0
         if (keep) print }' "${BUILD_EXCLUDE:-build-exclude.txt}" - |
  while read -r f; do mkdir -p "$T/src-main/$(dirname "$f")"; ln -s "$src/$f" "$T/src-main/$f"; done

res=() pkgs=("$@")
for aar in "$T"/aars/*.aar; do
  d="$T/aar/$(basename "$aar" .aar)"
  unzip -q -o "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do unzip -q -o "$jar" -d "$T/classes"; done
  if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then res+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ]; then pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"); fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)
aapt package -f --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  -m -J "$T/generated-sources/r" --extra-packages "$extra" \
  -F "$T/app-res.apk"
