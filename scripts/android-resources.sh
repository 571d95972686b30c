#!/usr/bin/env bash
# Android resources for the Maven build, as the Android Gradle plugin would hand them over:
#  1. unpacks each library AAR that maven-dependency-plugin copied to target/aars: its classes.jar and
#     libs/*.jar go into target/classes (so they are on every classpath), its res/ is kept for aapt;
#  2. runs Debian's aapt over the app's res (first) and the libraries' res: R.java and target/resources.ap_;
#  3. writes an R for each library package (and for the app's own .base package) whose classes extend
#     the app's, so library code and the app's imports find their ids;
#  4. unpacks the test-only AARs' classes into target/test-aar-classes;
#  5. writes com/android/tools/test_config.properties for Robolectric.
# Usage: android-resources.sh TARGET_DIR APP_PACKAGE
set -euo pipefail
target=$(realpath "$1")
pkg=$2
root=$(realpath "$(dirname "$0")/..")
framework=/usr/share/android-framework-res/framework-res.apk
gen="$target/generated-sources/r"
aars="$target/aars"
mkdir -p "$gen" "$target/classes" "$aars"

res_args=(-S "$root/src/main/res")
lib_packages=()
for aar in "$aars"/*.aar; do
  [ -e "$aar" ] || continue
  name=$(basename "$aar" .aar)
  dir="$aars/$name"
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -e "$jar" ] && unzip -qq -o "$jar" -d "$target/classes" -x 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' 'META-INF/MANIFEST.MF' 'module-info.class' 2>/dev/null || true
    done
    [ -d "$dir/res" ] && python3 "$root/scripts/aar-res-compat.py" "$dir/res"
    touch "$dir"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res_args+=(-S "$dir/res"); fi
  lib_pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$lib_pkg" ] && lib_packages+=("$lib_pkg")
done

asset_args=()
[ -d "$root/src/main/assets" ] && asset_args=(-A "$root/src/main/assets")
# Test-only AARs (Robolectric's androidx.test) go to a folder of their own, on the tests' classpath.
for aar in "$target"/test-aars/*.aar; do
  [ -e "$aar" ] && [ ! -e "$aars/$(basename "$aar")" ] || continue
  dir="$target/test-aars/$(basename "$aar" .aar)"
  [ -d "$dir" ] && continue
  mkdir -p "$dir" && unzip -q -o "$aar" classes.jar -d "$dir"
  unzip -qq -o "$dir/classes.jar" -d "$target/test-aar-classes" -x 'META-INF/*'
done

rm -rf "$gen" && mkdir -p "$gen"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$root/src/main/AndroidManifest.xml" -I "$framework" \
  "${res_args[@]}" "${asset_args[@]}" \
  -J "$gen" -F "$target/resources.ap_" --custom-package "$pkg"

app_r="$gen/${pkg//.//}/R.java"
# android:lStar (API 31) was left out of the res for this aapt; AndroidX core's colour-state-list inflater reads it
# through R.styleable.ColorStateListItem_android_lStar, so it goes back into that styleable (the runtime knows it).
python3 "$root/scripts/aar-res-compat.py" --restore-lstar "$app_r"
# The app's R classes are left open so that the other packages' R can extend them.
sed -i 's/public static final class /public static class /; s/^public final class R /public class R /' "$app_r"
classes=$(sed -n 's/^    public static class \([a-z]*\) {.*/\1/p' "$app_r")
for other in "$pkg.base" io.didomi.sdk "${lib_packages[@]}"; do
  [ "$other" = "$pkg" ] && continue
  out="$gen/${other//.//}/R.java"
  mkdir -p "$(dirname "$out")"
  {
    echo "package $other;"
    echo "public final class R {"
    for c in $classes; do echo "  public static final class $c extends $pkg.R.$c {}"; done
    echo "}"
  } > "$out"
done

props="$target/test-classes/com/android/tools/test_config.properties"
mkdir -p "$(dirname "$props")"
cat > "$props" <<EOF
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=$pkg
EOF
