#!/usr/bin/env bash
# Called by exec-maven-plugin (generate-sources) from the project directory, after
# maven-dependency-plugin copied every AAR to target/aar/{main,test}/<groupId>.<artifactId>.aar
# (main = compile scope, test = test/runtime scope). Needs: bash, unzip, sed, aapt, framework-res.apk.
#  1. puts each AAR's classes.jar (and libs/*.jar) into target/classes (test-only AARs: target/test-classes)
#  2. runs aapt over src/main/res + every AAR's res/ -> R.java for the app and every library package,
#     and target/resources.ap_ (binary resources for Robolectric)
#  3. makes the key of the https stand-ins and a trust store holding its certificate
#  4. writes com/android/tools/test_config.properties for Robolectric onto the test class path
set -euo pipefail
FRAMEWORK_RES=${1:-/usr/share/android-framework-res/framework-res.apk}
T=${2:-target}
command -v aapt >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES missing: apt-get install android-framework-res" >&2; exit 1; }

mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"

# 1. unpack each AAR to target/aar/<scope>/<name>/, its classes to target/classes or target/test-classes
for scope in main test; do
  if [ "$scope" = main ]; then dest=$T/classes; else dest=$T/test-classes; fi
  for aarfile in "$T"/aar/$scope/*.aar; do
    [ -f "$aarfile" ] || continue
    dir=${aarfile%.aar}; rm -rf "$dir"; mkdir -p "$dir"
    unzip -qqo "$aarfile" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -qqo "$jar" -d "$dest"; fi
    done
  done
done

# 2. resources: app res first (it wins), then every AAR res as overlay
res_args=(-S src/main/res)
pkgs=()
for aar in "$T"/aar/main/*/ "$T"/aar/test/*/; do
  # androidx AARs (firebase's) repeat support 28's resources under the same names: their R classes come from those
  case "$aar" in */androidx.*) ;; *) if [ -d "${aar}res" ]; then res_args+=(-S "${aar}res"); fi ;; esac
  # libraries whose code uses their own R class ship a non-empty R.txt
  if [ -s "${aar}R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "${aar}AndroidManifest.xml" | head -1)")
  fi
done
# R classes that source code in this project uses besides the app's own
pkgs+=(io.vada.hermes ly.img.android misanor.vada.io.misanor net.melsafen.jhub.inappsdk com.google.android.gms android.support.design)
# (support-vector-drawable and animated-vector-drawable share android.support.graphics.drawable)
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
assets=(); if [ -d src/main/assets ]; then assets=(-A src/main/assets); fi

rm -rf "$T/generated-sources/r"; mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml \
  -I "$FRAMEWORK_RES" \
  "${res_args[@]}" "${assets[@]}" \
  --extra-packages "$extra" \
  -J "$T/generated-sources/r" \
  -F "$T/resources.ap_"

# 3. the key of the https stand-ins (stubs/standin/StandIns) and a trust store holding its certificate
if [ ! -f "$T/standin-trust.p12" ]; then
  rm -f "$T/standin.p12" "$T/standin.crt"
  keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 -dname CN=standin \
    -ext SAN=dns:api.promotion.example,dns:seller.melsafen.com,dns:api.wallpapers.example \
    -storetype PKCS12 -keystore "$T/standin.p12" -storepass standin -keypass standin >/dev/null 2>&1
  keytool -exportcert -alias standin -keystore "$T/standin.p12" -storepass standin -file "$T/standin.crt" >/dev/null 2>&1
  keytool -importcert -noprompt -alias standin -file "$T/standin.crt" \
    -storetype PKCS12 -keystore "$T/standin-trust.p12" -storepass standin >/dev/null 2>&1
fi

# 4. Robolectric build-system properties, read from the test class path as /com/android/tools/test_config.properties
#    (relative paths resolve against surefire's working directory = the project dir; assets are inside the apk)
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=io.vada.tamashakadeh
PROPS
