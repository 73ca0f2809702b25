#!/usr/bin/env bash
# Called by Maven (exec-maven-plugin, phase generate-sources); can also be run by hand.
#   android-res.sh <basedir> <build-dir> <main-aar-list-file> <test-aar-list-file>
# The list files are written by maven-dependency-plugin:build-classpath (includeTypes=aar),
# ':'-separated, in Maven's resolution order (a library comes before its own dependencies).
#
# 1. installs Debian's aapt + android-framework-res if missing (apt-get, only when missing)
# 2. unpacks every AAR; classes.jar (+ libs/*.jar) of compile-scope AARs -> target/classes,
#    of test-only AARs (androidx.test:monitor ...) -> target/test-classes
# 3. aapt v1: R.java for the app package and every library package (final ids), and the
#    binary resource APK target/resources.ap_ for Robolectric
# 4. writes com/android/tools/test_config.properties for Robolectric
set -euo pipefail

BASEDIR=$(cd "$1" && pwd)
OUT=$2
MAIN_LIST=$3
TEST_LIST=$4
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST=$BASEDIR/src/main/AndroidManifest.xml
APP_RES=$BASEDIR/src/main/res
APP_ASSETS=$BASEDIR/src/main/assets
GEN_R=$OUT/generated-sources/r
GEN_TEST_RES=$OUT/generated-test-resources/robolectric
AAR_DIR=$OUT/aar
APK=$OUT/resources.ap_

# ---- 1. tools ---------------------------------------------------------------
need=()
command -v aapt  >/dev/null 2>&1 || need+=(aapt)
[ -f "$FRAMEWORK_RES" ]          || need+=(android-framework-res)
command -v unzip >/dev/null 2>&1 || need+=(unzip)
if [ ${#need[@]} -gt 0 ]; then
  echo "[android-res] installing missing Debian packages: ${need[*]}"
  SUDO=""
  [ "$(id -u)" = 0 ] || SUDO="sudo -n"
  $SUDO apt-get update -qq
  DEBIAN_FRONTEND=noninteractive $SUDO apt-get install -y -qq --no-install-recommends "${need[@]}" >/dev/null
fi

# ---- 2. AARs ----------------------------------------------------------------
rm -rf "$AAR_DIR" "$GEN_R" "$GEN_TEST_RES"
mkdir -p "$AAR_DIR" "$GEN_R" "$GEN_TEST_RES/com/android/tools" "$OUT/classes" "$OUT/test-classes"

read_list() { [ -s "$1" ] && tr ':' '\n' < "$1" | grep '\.aar$' || true; }
mapfile -t MAIN_AARS < <(read_list "$MAIN_LIST")
mapfile -t ALL_AARS  < <(read_list "$TEST_LIST")

APP_PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -1)
RES_ARGS=(-S "$APP_RES")
PKGS=()
i=0
unpack() {  # $1 = aar, $2 = where the classes go; prints the unpack dir
  local aar=$1 classes=$2 dir
  i=$((i+1))
  dir=$AAR_DIR/$(printf '%02d' $i)-$(basename "$aar" .aar)  # index: artifact names repeat (runtime-1.1.1)
  mkdir -p "$dir"
  unzip -qo "$aar" -d "$dir"
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] || continue
    rc=0
    # the two location classes are replaced by stand-ins in stubs/ (they need Google Play services on the device)
    unzip -qo "$jar" -d "$classes" -x 'META-INF/*' 'com/google/android/gms/location/LocationServices*.class' \
      'com/google/android/gms/location/FusedLocationProviderClient*.class' 2>"$AAR_DIR/unzip.err" || rc=$?
    grep -v 'excluded filename not matched' "$AAR_DIR/unzip.err" >&2 || true
    [ $rc -eq 0 ] || [ $rc -eq 11 ] || exit $rc   # 11: the jar holds nothing but META-INF
  done
  UNPACKED=$dir
}
for aar in "${MAIN_AARS[@]}"; do
  unpack "$aar" "$OUT/classes"
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$UNPACKED/AndroidManifest.xml" | head -1)
  # an R class is needed only for libraries whose R.txt is non-empty (same rule as the Android Gradle plugin)
  if [ -s "$UNPACKED/R.txt" ] && [ -n "$pkg" ] && [ "$pkg" != "$APP_PKG" ] \
     && [[ " ${PKGS[*]-} " != *" $pkg "* ]]; then PKGS+=("$pkg"); fi
  if [ -d "$UNPACKED/res" ] && [ -n "$(ls -A "$UNPACKED/res")" ]; then RES_ARGS+=(-S "$UNPACKED/res"); fi
done
for aar in "${ALL_AARS[@]}"; do
  case " ${MAIN_AARS[*]-} " in *" $aar "*) continue;; esac
  unpack "$aar" "$OUT/test-classes"
done

# ---- 3. aapt ----------------------------------------------------------------
ASSET_ARGS=()
[ -d "$APP_ASSETS" ] && ASSET_ARGS=(-A "$APP_ASSETS")
EXTRA=$(IFS=:; echo "${PKGS[*]}")
set -x
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$MANIFEST" "${RES_ARGS[@]}" "${ASSET_ARGS[@]}" \
  -I "$FRAMEWORK_RES" \
  -J "$GEN_R" --extra-packages "$EXTRA" \
  -F "$APK"
{ set +x; } 2>/dev/null

# ---- 4. Robolectric config (binary resources) --------------------------------
cat > "$GEN_TEST_RES/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_merged_assets=$APP_ASSETS
android_resource_apk=$(cd "$(dirname "$APK")" && pwd)/$(basename "$APK")
android_custom_package=$APP_PKG
PROPS
echo "[android-res] ${#MAIN_AARS[@]} main AARs, $((${#ALL_AARS[@]}-${#MAIN_AARS[@]})) test-only AARs, ${#PKGS[@]} library R packages"
