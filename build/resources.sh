#!/usr/bin/env bash
# Build step: puts the AARs' classes on the class path and has aapt make the R classes and the
# resource table (target/resources.ap_) that Robolectric reads.
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
res=(-S "$base/src/main/res")
pkgs=()
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"
# Only when the resource table is missing or older than what it is made from: aapt rewrites the R
# classes each time it runs, and the compiler then compiles the whole module again.
if [ ! -f "$target/resources.ap_" ] || [ -n "$(find "$base/src/main/res" "$base/src/main/AndroidManifest.xml" \
    "$target/aars" "${BASH_SOURCE[0]}" -newer "$target/resources.ap_" -print -quit)" ]; then
  for aar in "$target"/aars/*.aar; do
    dir=${aar%.aar}
    unzip -qo "$aar" -d "$dir"
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    classes="$target/classes"
    case "$pkg" in androidx.test*) classes="$target/test-classes" ;; *) pkgs+=("$pkg") ;; esac
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -x 'META-INF/*' -d "$classes"
    [ -d "$dir/res" ] && [ "$classes" = "$target/classes" ] && res+=(-S "$dir/res")
  done
  extra=$(IFS=:; echo "${pkgs[*]}")
  aapt package -f -m --auto-add-overlay --extra-packages "$extra" -J "$target/generated-sources/r" \
    -M "$base/src/main/AndroidManifest.xml" "${res[@]}" -I "$framework" -F "$target/resources.ap_"
fi
# The stand-in server's key and certificate for every host in stubs/server/hosts; runs trust it.
if [ ! -f "$target/stub-server.p12" ]; then
  names=$(grep -v '^#' "$base/stubs/server/hosts" | awk '{print "dns:" $2}' | paste -sd, -)
  keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stub \
    -ext "SAN=$names,ip:127.0.0.1" -storetype PKCS12 -keystore "$target/stub-server.p12" \
    -storepass changeit -keypass changeit >/dev/null 2>&1
fi
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.galreno.smart.sumahodeusen
PROPS
