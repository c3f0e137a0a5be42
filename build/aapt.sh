#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied into aars/ (run from the build directory),
# puts their classes on the class path and links the app's resources with theirs through aapt.
set -euo pipefail
base="$1"
framework=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt >/dev/null || [ ! -f "$framework" ]; then
  echo "aapt or $framework is missing: apt-get install -y aapt android-framework-res" >&2
  exit 1
fi
rm -rf aar generated-sources/r
mkdir -p aar classes test-classes generated-sources/r assets
res=() packages=()
for f in aars/*.aar; do
  n=$(basename "$f" .aar)
  mkdir -p "aar/$n"
  unzip -qo "$f" -d "aar/$n"
  case "$n" in androidx.test*) dest=test-classes ;; *) dest=classes ;; esac
  for j in "aar/$n"/classes.jar "aar/$n"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$dest" -x 'META-INF/*'
  done
  if [ -d "aar/$n/res" ] && [ -n "$(ls -A "aar/$n/res")" ]; then
    res+=(-S "aar/$n/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "aar/$n/AndroidManifest.xml" | head -1)")
  fi
done
[ -d "$base/src/main/assets" ] && cp -r "$base/src/main/assets/." assets/
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
  -S "$base/src/main/res" "${res[@]}" -A assets -J generated-sources/r \
  --custom-package ac.topgrade.android.languages \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -F resources.ap_
