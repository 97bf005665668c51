#!/usr/bin/env bash
# Unpacks the AARs and the PullToRefresh apklib that Maven copied to target/aars,
# then has aapt make R and the binary resources (target/resources.ap_) in one call.
set -euo pipefail
target="$1"
root="$(cd "$(dirname "$0")/.." && pwd)"
aars="$target/aars"
work="$target/unpacked"
mkdir -p "$work" "$target/classes" "$target/test-libs" "$target/generated-sources/r"

for aar in "$aars"/*.aar; do
  name="$(basename "$aar" .aar)"
  dir="$work/$name"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
  fi
  case "$name" in
    androidx.test.monitor-*) cp "$dir/classes.jar" "$target/test-libs/monitor.jar" ;;
    androidx.*) ;;
    *) [ -f "$dir/classes.jar" ] && { unzip -qo "$dir/classes.jar" -d "$target/classes" -x "META-INF/*" || [ $? -eq 11 ]; } ;;
  esac
done

ptr="$work/pulltorefresh"
if [ ! -d "$ptr" ]; then
  mkdir -p "$ptr" && unzip -qo "$aars"/com.github.chrisbanes.pulltorefresh.library-*.apklib -d "$ptr"
fi
rm -rf "$target/generated-sources/pulltorefresh"
cp -r "$ptr/src" "$target/generated-sources/pulltorefresh"

res_of() { ls -d "$work"/com.android.support."$1"-*/res; }
aapt package -f -m --auto-add-overlay \
  --extra-packages android.support.v7.appcompat:android.support.v7.recyclerview:android.support.coordinatorlayout:android.support.compat:android.support.mediacompat:com.handmark.pulltorefresh.library \
  -J "$target/generated-sources/r" \
  -M "$root/src/main/AndroidManifest.xml" \
  -S "$root/src/main/res" \
  -S "$(res_of appcompat-v7)" -S "$(res_of recyclerview-v7)" -S "$(res_of coordinatorlayout)" \
  -S "$(res_of support-compat)" -S "$(res_of support-media-compat)" -S "$ptr/res" \
  -A "$root/src/main/assets" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -F "$target/resources.ap_"
