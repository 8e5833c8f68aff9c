#!/usr/bin/env bash
# Puts the AARs that Maven copied into target/aar on the class path (their classes.jar unpacked
# into target/classes, test AARs into target/test-classes) and links src/main/res with their
# resources through aapt: R.java for this package and each AAR package, and target/resources.ap_
# for Robolectric. Run by the pom's antrun step with the build directory as its argument.
set -euo pipefail
base="$(cd "$(dirname "$0")" && pwd)"
target="$1"
args=(-S "$base/src/main/res")
packages=()
for scope in main test; do
  out="$target/classes"; [ "$scope" = test ] && out="$target/test-classes"
  for aar in "$target/aar/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    dir="${aar%.aar}"
    [ -d "$dir" ] || unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qn "$dir/classes.jar" -d "$out" -x 'META-INF/*'
    [ "$scope" = main ] || continue
    [ -d "$dir/res" ] && args+=(-S "$dir/res")
    if [ -s "$dir/R.txt" ]; then
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
  done
done
[ -d "$base/src/main/assets" ] && args+=(-A "$base/src/main/assets")
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -J "$target/generated-sources/r" -M "$base/src/main/AndroidManifest.xml" \
  "${args[@]}" -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$extra" -F "$target/resources.ap_"
