#!/usr/bin/env bash
# Run by exec-maven-plugin in generate-sources, cwd = ${project.basedir}.
#   $1 = ':'-separated main-scope AARs (dependency:build-classpath, Maven resolution order)
#   $2 = ':'-separated test-scope AARs
#   $3 = framework-res.apk that aapt uses as android.jar (-I)
# 1. unzips every AAR to target/aar/<name>/ and its classes.jar (+ libs/*.jar) into
#    target/classes (main) or target/test-classes (test): both are already on Maven's classpaths;
# 2. one aapt run over app res + every library res: R.java for the app, the 3-D Secure library and
#    every library package with resources (same ids) into target/generated-sources/r, and target/resources.ap_;
# 3. writes com/android/tools/test_config.properties for Robolectric (binary resources mode).
set -euo pipefail
B=$PWD/target
rm -rf "$B/aar" "$B/aar-ids" "$B/generated-sources/r"
mkdir -p "$B/aar" "$B/aar-ids/values" "$B/generated-sources/r" "$B/classes" \
         "$B/test-classes/com/android/tools"
unpack() {  # $1 = .aar, $2 = classes dir; prints the unpacked dir
  local d="$B/aar/$(basename "$1" .aar)"
  unzip -qo "$1" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$2"; done
  echo "$d"
}
RES=(-S src/main/res)   # first -S wins on conflicts: app, then libraries in resolution order
PKGS=(com.solretix.cardinalmobilesdk)
IFS=: read -ra MAIN <<< "${1:-}"
IFS=: read -ra TEST <<< "${2:-}"
for a in "${MAIN[@]}"; do
  d=$(unpack "$a" "$B/classes")
  [ -d "$d/res" ] && RES+=(-S "$d/res")
  [ -s "$d/R.txt" ] && PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)")
done
for a in "${TEST[@]}"; do unpack "$a" "$B/test-classes" >/dev/null; done
# aapt 1 rejects forward "@id/x" references that aapt2-built AARs contain: declare all library ids
{ echo '<resources>'
  cat "$B"/aar/*/R.txt | awk '$2 == "id" { print "<item type=\"id\" name=\"" $3 "\"/>" }' | sort -u
  echo '</resources>'; } > "$B/aar-ids/values/ids.xml"
RES+=(-S "$B/aar-ids")
ASSETS=(); [ -d src/main/assets ] && ASSETS=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${RES[@]}" "${ASSETS[@]}" \
  -I "$3" --extra-packages "$(IFS=:; echo "${PKGS[*]}")" \
  -J "$B/generated-sources/r" -F "$B/resources.ap_"
cat > "$B/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$B/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.jalnetro.jalnetro
PROPS
