#!/usr/bin/env bash
# exec-maven-plugin runs it in generate-sources: tools/android-prepare.sh <basedir> <build dir>. Reads target/aar/aars.list
# (dependency:list: "group:artifact:aar:version:scope:/path.aar"); unzips AAR classes onto the class paths; aapt -> R.java for
# the app and every library package + target/aapt/resources.ap_; writes BuildConfig.java and Robolectric's test_config.properties.
set -euo pipefail
BASE=$(cd "${1:?basedir}" && pwd)
mkdir -p "${2:?build dir}" && OUT=$(cd "$2" && pwd)
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST=$BASE/src/main/AndroidManifest.xml
LIST=$OUT/aar/aars.list
command -v aapt >/dev/null && [ -f "$FRAMEWORK" ] || { echo "need: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$LIST" ] || { echo "$LIST missing: dependency:list (initialize) did not run" >&2; exit 1; }

manifest_package() { sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$1" | head -n 1; }
APP_PKG=$(manifest_package "$MANIFEST")
res_args=(-S "$BASE/src/main/res")           # aapt: the first -S wins, so app first, then classpath order
asset_args=(); [ -d "$BASE/src/main/assets" ] && asset_args+=(-A "$BASE/src/main/assets")
# the module packages the code imports R from share the app's one res/
extra_pkgs=(com.brinelin.imageeditlibrary com.mibenex.blurphoto com.calvofen.splash.colorsplash com.jalrevik image.beauty.com.colordemo)

while IFS= read -r line; do
  line=${line#"${line%%[![:space:]]*}"}
  case "$line" in *:aar:*) ;; *) continue ;; esac
  IFS=: read -r -a f <<< "$line"; n=${#f[@]}
  group=${f[0]}; artifact=${f[1]}; version=${f[n-3]}; scope=${f[n-2]}; aar=${f[n-1]}
  dir=$OUT/aar/$group/$artifact-$version
  if [ ! -f "$dir/.unpacked" ] || [ "$aar" -nt "$dir/.unpacked" ]; then
    rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir" && touch "$dir/.unpacked"
  fi
  # Maven puts no AAR on a class path: unzip its classes where javac and surefire look anyway
  if [ "$scope" = test ]; then classes=$OUT/test-classes; else classes=$OUT/classes; fi
  mark=$classes/.aar/$group.$artifact-$version
  if [ ! -f "$mark" ] || [ "$dir/.unpacked" -nt "$mark" ]; then
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$classes"; fi
    done
    rm -f "$classes/META-INF/MANIFEST.MF"; mkdir -p "$classes/.aar" && touch "$mark"
  fi
  [ "$scope" = test ] && continue                            # test AARs (androidx.test:monitor): classes only
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res_args+=(-S "$dir/res"); fi
  if [ -d "$dir/assets" ] && [ -n "$(ls -A "$dir/assets")" ]; then asset_args+=(-A "$dir/assets"); fi
  pkg=$(manifest_package "$dir/AndroidManifest.xml")
  if [ -n "$pkg" ] && [ "$pkg" != "$APP_PKG" ]; then
    case " ${extra_pkgs[*]-} " in *" $pkg "*) ;; *) extra_pkgs+=("$pkg") ;; esac
  fi
done < "$LIST"

GEN=$OUT/generated-sources/aapt; APK=$OUT/aapt/resources.ap_; STAMP=$OUT/aapt/inputs.txt
extra=$(IFS=:; echo "${extra_pkgs[*]-}")
inputs=$(printf '%s\n' "$extra" "${res_args[@]}" ${asset_args[@]+"${asset_args[@]}"})
# skip aapt (and so javac's recompiling of ~30 R classes) when no input changed
if [ -f "$APK" ] && [ "$inputs" = "$(cat "$STAMP" 2>/dev/null)" ] && [ -z "$(find "$MANIFEST" "$BASE/src/main/res" \
     ${asset_args[@]+"$BASE/src/main/assets"} "$0" -newer "$APK" -print -quit 2>/dev/null)" ]; then
  echo "android-prepare: resources up to date"
else
  rm -rf "$GEN" && mkdir -p "$GEN" "$(dirname "$APK")"
  set -x
  aapt package -f -m --auto-add-overlay -M "$MANIFEST" -I "$FRAMEWORK" \
    "${res_args[@]}" ${asset_args[@]+"${asset_args[@]}"} ${extra:+--extra-packages "$extra"} \
    -J "$GEN" -F "$APK"
  { set +x; } 2>/dev/null
  printf '%s\n' "$inputs" > "$STAMP"
fi

# AGP also generates BuildConfig; written only when changed so javac has nothing to redo
attr() { sed -n "s/.*android:$1=\"\([^\"]*\)\".*/\1/p" "$MANIFEST" | head -n 1; }
BC=$GEN/${APP_PKG//.//}/BuildConfig.java; mkdir -p "$(dirname "$BC")"
cat > "$BC.tmp" <<EOF
package $APP_PKG;
public final class BuildConfig {
  public static final boolean DEBUG = true;
  public static final String APPLICATION_ID = "$APP_PKG", BUILD_TYPE = "debug", FLAVOR = "";
  public static final int VERSION_CODE = $(attr versionCode | grep . || echo 1);
  public static final String VERSION_NAME = "$(attr versionName)";
}
EOF
if cmp -s "$BC.tmp" "$BC"; then rm "$BC.tmp"; else mv "$BC.tmp" "$BC"; fi

CFG=$OUT/generated-test-resources/aapt/com/android/tools; mkdir -p "$CFG"
printf '%s\n' "android_merged_manifest=$MANIFEST" "android_resource_apk=$APK" \
  "android_custom_package=$APP_PKG" > "$CFG/test_config.properties"
echo "android-prepare: R for $APP_PKG + ${#extra_pkgs[@]} library packages; $APK"
