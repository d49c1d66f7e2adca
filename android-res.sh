#!/usr/bin/env bash
# Run by exec-maven-plugin in generate-sources, after maven-dependency-plugin has copied
# every AAR to target/aar/main/*.aar (compile scope) and target/aar/test/*.aar (test scope).
#  1. unzips each AAR next to itself and puts its classes.jar and libs/*.jar on the
#     class path (unzipped into target/classes, test-scope AARs into target/test-classes);
#  2. runs Debian's aapt over the app's res/ and every AAR's res/ -> R.java for the app
#     package and every library package, and the binary resource apk Robolectric loads.
# usage: android-res.sh <basedir> <build directory> <app package>
set -euo pipefail
base=$1; target=$2; pkg=$3
fw=/usr/share/android-framework-res/framework-res.apk
gen=$target/generated-sources/r
mkdir -p "$target/classes" "$target/test-classes" "$gen"

unpack() {   # $1 = dir holding *.aar, $2 = class output dir
  local aar dir jar
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    dir=${aar%.aar}
    if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
      rm -rf "$dir" && unzip -qo "$aar" -d "$dir"
    fi
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -qo "$jar" -d "$2"; fi
    done
  done
  rm -f "$2/META-INF/MANIFEST.MF"
}
unpack "$target/aar/main" "$target/classes"
unpack "$target/aar/test" "$target/test-classes"

res_args=(-S "$base/src/main/res")
extra=()
for dir in "$target"/aar/main/*/; do
  [ -d "${dir}res" ] && [ -n "$(ls -A "${dir}res")" ] && res_args+=(-S "${dir}res")
  # a library needs its own R class if its R.txt lists any symbol
  if [ -s "${dir}R.txt" ]; then
    extra+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "${dir}AndroidManifest.xml" | head -n1)")
  fi
done
extra_pkgs=$(printf '%s\n' "${extra[@]}" | { grep -vxF "$pkg" || true; } | sort -u | paste -sd: -)
aapt_args=()
[ -n "$extra_pkgs" ] && aapt_args+=(--extra-packages "$extra_pkgs")
[ -d "$base/src/main/assets" ] && aapt_args+=(-A "$base/src/main/assets")

rm -rf "${gen:?}"/*
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" \
  "${res_args[@]}" "${aapt_args[@]}" \
  -I "$fw" \
  -J "$gen" \
  -F "$target/resources.ap_"
echo "android-res: $(( ${#res_args[@]} / 2 )) res dirs; R classes for $pkg:$extra_pkgs"
