#!/usr/bin/env bash
# Build step run by Maven in generate-sources (see pom.xml):
#  1. unpacks each AAR that copy-dependencies put in target/aars, and its classes.jar and libs/*.jar
#     into target/classes, since javac takes one class path only; androidx.test's AARs (Robolectric's
#     monitor) go to target/test-libs, which surefire adds to the tests' class path;
#  2. runs Debian's aapt once over the app's resources and those of every AAR with res/,
#     generating R for com.garveno.client and each AAR's package, and the resources apk that
#     Robolectric loads (target/resources.ap_).
set -euo pipefail
target=$1
framework=$2
root=$(cd "$(dirname "$0")" && pwd)
aars=$target/aars
mkdir -p "$target/classes" "$target/test-libs" "$target/generated-sources/r"

for aar in "$aars"/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$aars/$name
  [ -d "$dir" ] && [ "$dir" -nt "$aar" ] && continue
  rm -rf "$dir" && mkdir -p "$dir"
  unzip -qo "$aar" -d "$dir"
  classes=$target/classes
  case "$name" in androidx.test.*) classes=$target/test-libs;; esac
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ ! -f "$jar" ] || unzip -qo "$jar" -d "$classes"
  done
  touch "$dir"
done

# AARs whose resources the app uses, dependants before dependencies
order="com.yalantis.ucrop com.facebook.fresco.drawee com.android.support.design
  com.android.support.appcompat-v7 com.android.support.recyclerview-v7 com.android.support.cardview-v7
  com.android.support.transition com.android.support.coordinatorlayout com.android.support.swiperefreshlayout
  com.android.support.support-media-compat com.android.support.support-core-ui
  com.android.support.support-fragment com.android.support.support-core-utils com.android.support.support-compat"
res=(-S "$root/src/main/res")
packages=()
for name in $order; do
  dir=$aars/$name
  [ -d "$dir/res" ] || continue
  res+=(-S "$dir/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
extra=$(IFS=:; echo "${packages[*]}")

aapt package -f -m --auto-add-overlay \
  -M "$root/src/main/AndroidManifest.xml" -I "$framework" \
  "${res[@]}" --extra-packages "$extra" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"
