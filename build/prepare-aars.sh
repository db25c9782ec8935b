#!/bin/bash
# Unpacks the libraries' AARs that Maven copied to target/aars/{main,test}, puts their classes on the
# class path, and links the app's resources with theirs by Debian's aapt 1, which writes the R classes
# (com.teldetia.android and each library package) and target/resources.ap_ for Robolectric.
# Run by Maven (exec-maven-plugin, generate-sources) with the project's folder and the build folder as arguments.
set -euo pipefail
export LC_ALL=C
cd "${1:-.}"
T=${2:-target}
A=$T/aars
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$T/test-classes" "$T/generated-sources/r"

# Unzips an AAR into its own folder and its jars into the given classes folder.
unpack() {
  local dir=$A/unpacked/$(basename "$1" .aar)
  mkdir -p "$dir"
  unzip -qo "$1" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d "$2"; fi
  done
}

# aapt 1 reads neither <id name=.../> nor a format on a redeclared android: attribute (aapt 2 forms),
# and rejects a forward @id/x: declare every id of the library's R.txt that its values lack.
fix_res() {
  local res=$1/res
  find "$res" -path "$res/values*" -name '*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' {} +
  grep -rhoE '<item [^>]*type="id"[^>]*>' "$res"/values* | grep -oE 'name="[^"]*"' | cut -d'"' -f2 \
    | sort -u > "$1/ids.declared" || true
  grep -E '^int id ' "$1/R.txt" | cut -d' ' -f3 | sort -u > "$1/ids.all" || true
  mkdir -p "$res/values"
  { echo '<?xml version="1.0" encoding="utf-8"?>'; echo '<resources>'
    comm -23 "$1/ids.all" "$1/ids.declared" | sed 's#.*#  <item type="id" name="&"/>#'
    echo '</resources>'; } > "$res/values/r_txt_ids.xml"
}

for aar in "$A"/test/*.aar; do if [ -f "$aar" ]; then unpack "$aar" "$T/test-classes"; fi; done

args=(-S src/main/res)
[ -d src/main/res ] || args=()
# The app's own forward @id/x (a library's id, or one its layout creates later) is declared here.
mkdir -p "$A/app-ids/values"
{ echo '<?xml version="1.0" encoding="utf-8"?>'; echo '<resources>'
  grep -rhoE '"@id/[A-Za-z0-9_]+"' src/main/res 2>/dev/null | cut -d/ -f2 | tr -d '"' | sort -u \
    | sed 's#.*#  <item type="id" name="&"/>#' || true
  echo '</resources>'; } > "$A/app-ids/values/ids.xml"
args+=(-S "$A/app-ids")

packages=()
for aar in "$A"/main/*.aar; do
  [ -f "$aar" ] || continue
  unpack "$aar" "$T/classes"
  dir=$A/unpacked/$(basename "$aar" .aar)
  [ -d "$dir/res" ] || continue
  fix_res "$dir"
  args+=(-S "$dir/res")
  packages+=("$(grep -oE 'package="[^"]+"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done

extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${args[@]}" -I "$FRAMEWORK" \
  --extra-packages "$extra" -J "$T/generated-sources/r" -F "$T/resources.ap_"
