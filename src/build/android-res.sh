#!/usr/bin/env bash
# Unzips the AARs that maven-dependency-plugin copied into target/aar (their classes into
# target/classes), then runs aapt over src/main/res and each AAR's res: R.java for the app's
# packages and each AAR's package, and target/resources.ap_ for Robolectric.
set -euo pipefail
cd "$(dirname "$0")/../.."
T=target
mkdir -p $T/classes $T/generated-sources/r $T/assets
res_args=()
packages=com.lanmevia.solarassist.connect:com.lanmevia.solarassist.device
for aar in $T/aar/*.aar; do
  dir=${aar%.aar}
  rm -rf "$dir"; mkdir -p "$dir"
  unzip -qo "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d $T/classes
  for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d $T/classes; done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res_args+=(-S "$dir/res"); fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && packages="$packages:$pkg"
done
rm -rf $T/assets; mkdir -p $T/assets
[ -d src/main/assets ] && cp -r src/main/assets/. $T/assets/
# ECharts for the chart pages in assets/echart, from org.webjars.npm:echarts (unpacked by the pom)
mkdir -p $T/assets/echart
cp $T/webjars/META-INF/resources/webjars/echarts/5.3.1/dist/echarts.min.js $T/assets/echart/
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -A $T/assets \
  --extra-packages "$packages" \
  -J $T/generated-sources/r -F $T/resources.ap_
