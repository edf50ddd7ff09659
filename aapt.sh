#!/usr/bin/env bash
# Build step (Maven's generate-sources): unpacks the AARs that dependency:build-classpath listed,
# puts their classes on the main or test class path, and runs Debian's aapt over the app's and the
# AARs' resources to make R for the app and every library package, and the resources.ap_ that
# Robolectric loads.   Usage: bash aapt.sh <framework-res.apk>
set -euo pipefail
cd "$(dirname "$0")"
t=target
mkdir -p "$t/aars" "$t/classes" "$t/test-classes" "$t/generated-sources/r"
main_list=$(tr ':' '\n' < "$t/aar-main.txt")
test_list=$(tr ':' '\n' < "$t/aar-test.txt")
res_args=(); packages=()
for aar in $test_list; do
  name=$(basename "$aar" .aar); dir="$t/aars/$name"
  out="$t/test-classes"; grep -qxF "$aar" <<< "$main_list" && out="$t/classes"
  if [ ! -d "$dir" ]; then
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
    done
    if [ -d "$dir/res" ]; then
      # aapt v1 reads no aapt2-era syntax: rewrite the three forms it rejects.
      find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"( ?)/>#<item type="id" name="\1"/>#g' \
        -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' \
        -e 's#<attr format="[^"]*" (name="android:)#<attr \1#g' {} +
      find "$dir/res" -name '*.xml' -not -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
    fi
  fi
  [ "$out" = "$t/classes" ] || continue
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)")
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" -I "$1" \
  --extra-packages "$extra" -J "$t/generated-sources/r" -F "$t/resources.ap_"
