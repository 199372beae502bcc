#!/usr/bin/env bash
# Run by exec-maven-plugin (phase generate-sources); settings come as environment variables
# from pom.xml. Does what the Android Gradle plugin would do for a Robolectric unit test:
#  1. unzips each AAR copied by maven-dependency-plugin (target/aar-files/{main,test}/*.aar)
#  2. puts the AARs' classes.jar + libs/*.jar on the class path by unzipping them into
#     target/classes (main) or target/test-classes (test)
#  3. aapt: app res + every main AAR's res/ -> one resource APK (resources.ap_) and R.java for
#     the app package and for every library package (--extra-packages), all with the same IDs.
set -euo pipefail
for v in AAPT FRAMEWORK_RES MANIFEST APP_RES APP_ASSETS AAR_FILES AAR_DIR CLASSES_DIR TEST_CLASSES_DIR R_DIR RESOURCE_APK; do
  [ -n "${!v:-}" ] || { echo "android-prepare: $v not set" >&2; exit 1; }
done
command -v "$AAPT" >/dev/null || { echo "android-prepare: $AAPT not found: apt-get install aapt android-framework-res" >&2; exit 1; }
command -v unzip >/dev/null || { echo "android-prepare: unzip not found: apt-get install unzip" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "android-prepare: $FRAMEWORK_RES missing: apt-get install android-framework-res" >&2; exit 1; }

# AAR resources are written for aapt2; rewrite the few forms the old aapt (v1) rejects.
sanitize_res() {
  [ -d "$1" ] || return 0
  find "$1" -path '*/values*/*.xml' -type f -print0 | xargs -0 -r sed -i -E \
    -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<id name="([^"]*)"[[:space:]]*>[[:space:]]*</id>#<item type="id" name="\1"/>#g'
}

extract() { # extract SCOPE CLASSES_OUT
  local scope=$1 out=$2 aar name dest j d
  mkdir -p "$out" "$AAR_DIR/$scope"
  # an AAR that is no longer a dependency (version change): remove its dir and its classes
  for d in "$AAR_DIR/$scope"/*/; do
    d=${d%/}; [ -d "$d" ] || continue
    if [ ! -f "$AAR_FILES/$scope/$(basename "$d").aar" ]; then
      if [ -f "$d/.class-files" ]; then (cd "$out" && xargs -r rm -f < "$d/.class-files"); fi
      rm -rf "$d"
    fi
  done
  for aar in "$AAR_FILES/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    dest="$AAR_DIR/$scope/$name"
    if [ ! -f "$dest/.done" ] || [ "$aar" -nt "$dest/.done" ]; then
      rm -rf "$dest"; mkdir -p "$dest"
      unzip -q -o "$aar" -d "$dest"
      sanitize_res "$dest/res"
      : > "$dest/.class-files"
      for j in "$dest/classes.jar" "$dest"/libs/*.jar; do
        [ -f "$j" ] && unzip -Z1 "$j" | grep -v -e '^META-INF/' -e '/$' >> "$dest/.class-files" || true
      done
      touch "$dest/.done"
    fi
    for j in "$dest/classes.jar" "$dest"/libs/*.jar; do
      [ -f "$j" ] || continue
      # -n: never overwrite what is there already. Exit 11 = nothing matched.
      unzip -q -n "$j" -d "$out" -x 'META-INF/*' 2>/dev/null || [ $? -eq 11 ]
    done
  done
  return 0
}
extract main "$CLASSES_DIR"
extract test "$TEST_CLASSES_DIR"

res_args=(-S "$APP_RES")         # earlier -S wins on duplicates: the app overrides libraries
pkgs=()
for d in "$AAR_DIR"/main/*/; do
  d=${d%/}
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" 2>/dev/null | head -n1)
  [ -n "$pkg" ] && pkgs+=("$pkg")
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res_args+=(-S "$d/res"); fi
done
# com.prinevia.zdetection.R: the same resources under the SDK's own package
extra=$(printf '%s\n' "${pkgs[@]}" com.prinevia.zdetection | sort -u | paste -sd: -)
asset_args=()
[ -d "$APP_ASSETS" ] && asset_args=(-A "$APP_ASSETS")

rm -rf "$R_DIR"; mkdir -p "$R_DIR" "$(dirname "$RESOURCE_APK")"
"$AAPT" package -f -m --auto-add-overlay \
  -M "$MANIFEST" -I "$FRAMEWORK_RES" "${res_args[@]}" "${asset_args[@]}" \
  -J "$R_DIR" --extra-packages "$extra" -F "$RESOURCE_APK"
echo "android-prepare: $(find "$R_DIR" -name R.java | wc -l) R.java files, $RESOURCE_APK"
