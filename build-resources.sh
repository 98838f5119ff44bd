#!/usr/bin/env bash
# Run by Maven (generate-sources): puts the classes of the support library AARs on the class path,
# links the app's res/ and the AARs' res/ with aapt into R.java and a resource file, and writes the
# test_config.properties through which Robolectric finds that resource file and the manifest.
set -euo pipefail
target=$1
framework=$2
cd "$target"
rm -rf aar generated-sources/r
mkdir -p aar classes generated-sources/r test-classes/com/android/tools
res=()
for f in aars/*.aar; do
  name=$(basename "$f" .aar)
  unzip -qo "$f" -d "aar/$name"
  if [ -f "aar/$name/classes.jar" ]; then unzip -qo "aar/$name/classes.jar" -d classes -x 'META-INF/*'; fi
  if [ -d "aar/$name/res" ]; then res+=(-S "aar/$name/res"); fi
done
aapt package -f -m --auto-add-overlay \
  --extra-packages android.support.v7.appcompat:android.support.compat:android.support.coordinatorlayout \
  -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" -I "$framework" \
  -J generated-sources/r -F resources.ap_
cat > test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/resources.ap_
android_merged_manifest=$(cd .. && pwd)/src/main/AndroidManifest.xml
android_custom_package=braberex.VideoPopupPlayer
PROPS
