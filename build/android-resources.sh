#!/usr/bin/env bash
# Stands in for the Android Gradle plugin on this Robolectric host: unpacks the AAR libraries onto the class
# path, builds the resource package (target/app.ap_) and the R classes with Debian's aapt, and writes the
# config that tells Robolectric where the manifest and resources are.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FW=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
APP=com.taldeno.venues
GEN=$T/generated-sources/r
main=$(tr ':' '\n' < $T/aar-runtime.txt)
all=$(tr ':' '\n' < $T/aar-test.txt)
mkdir -p $T/aars $T/classes $T/test-classes $GEN
rm -rf $T/assets && mkdir -p $T/assets && [ -d src/main/assets ] && cp -r src/main/assets/. $T/assets/
res_args=() packages=()
for aar in $all; do
  name=$(basename "$aar" .aar) dir=$T/aars/$(basename "$aar" .aar)
  if [ ! -d "$dir" ]; then
    unzip -q -o "$aar" -d "$dir"
    if [ -d "$dir/res" ]; then
      # aapt v1 does not read these newer forms
      find "$dir/res" -path '*/values*' -name '*.xml' -exec perl -pi -e \
        's#<id name="([^"]+)"\s*/>#<item type="id" name="$1"/>#g; s#(<attr name="android:[^"]+")\s+format="[^"]*"#$1#g; s#<attr format="[^"]*" (name="android:[^"]+")#<attr $1#g' {} +
      find "$dir/res" -path '*/layout*' -name '*.xml' -exec perl -pi -e 's#"\@id/#"\@+id/#g' {} +
    fi
  fi
  if grep -qxF "$aar" <<<"$main"; then out=$T/classes; else out=$T/test-classes; fi
  if [ ! -f "$dir/.merged" ]; then
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$jar" ] || continue
      unzip -q -o "$jar" -d "$out" -x 'META-INF/*.kotlin_module' 'META-INF/MANIFEST.MF' 2>/dev/null
      mkdir -p "$out/META-INF"
      for m in $(unzip -Z1 "$jar" 'META-INF/*.kotlin_module' 2>/dev/null); do
        unzip -p "$jar" "$m" > "$out/META-INF/$name-$(basename "$m")"
      done
    done
    touch "$dir/.merged"
  fi
  if [ "$out" = $T/classes ]; then
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
    [ -d "$dir/assets" ] && cp -r "$dir/assets/." $T/assets/
    pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    [ -n "$pkg" ] && packages+=("$pkg")
  fi
done

rm -rf $GEN && mkdir -p $GEN
aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml -S src/main/res \
  "${res_args[@]}" -A $T/assets -I "$FW" -J $GEN -F $T/app.ap_

# One R for the app; each library's R class extends it, so library bytecode finds its ids through it.
R=$GEN/${APP//.//}/R.java
sed -i 's/public static final class/public static class/' "$R"
kinds=$(grep -o 'public static class [a-z_]*' "$R" | awk '{print $4}')
for pkg in $(printf '%s\n' "${packages[@]}" | sort -u); do
  [ "$pkg" = $APP ] && continue
  mkdir -p "$GEN/${pkg//.//}"
  { echo "package $pkg;"; echo "public final class R {"
    for k in $kinds; do echo "  public static final class $k extends $APP.R.$k {}"; done
    echo "}"; } > "$GEN/${pkg//.//}/R.java"
done

mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<CONF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/app.ap_
android_custom_package=$APP
CONF
