#!/usr/bin/env bash
# Build step of this app (adapted from shared/android-build). Called by Maven (exec-maven-plugin, phase generate-sources) as: android-res.sh <basedir> <build-dir>
# Needs <build-dir>/aar-main.txt and aar-test.txt (':'-separated .aar paths written by
# dependency:build-classpath) and Debian's aapt, android-framework-res and unzip.
#  1. unzips each AAR's classes.jar (and libs/*.jar) into target/classes (compile/runtime AARs) or
#     target/test-classes (test-only AARs, e.g. androidx.test:monitor): that puts them on javac's
#     and surefire's class paths (the output directories always are).
#  2. one aapt call links src/main/res with every AAR's res/ (app first = highest priority) against
#     the API 29 framework-res.apk: target/resources.ap_, the app's R.java (final ids), target/R.txt.
#  3. writes each library package's R.java from the AAR's R.txt with the ids from target/R.txt.
#  4. writes com/android/tools/test_config.properties for Robolectric (binary resources mode).
set -euo pipefail
BASE=$(cd "$1" && pwd); OUT=$(mkdir -p "$2" && cd "$2" && pwd)
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
MANIFEST=$BASE/src/main/AndroidManifest.xml
AARS=$OUT/aar; GEN=$OUT/generated-sources/r; STAMP=$OUT/aar/.stamp

# Up to date? (same AAR lists, no input newer than the last run)
if [ -f "$STAMP" ] && cmp -s "$OUT/aar-main.txt" "$AARS/aar-main.txt" && cmp -s "$OUT/aar-test.txt" "$AARS/aar-test.txt" \
   && [ -z "$(find "$BASE/src/main/res" "$MANIFEST" "$0" -newer "$STAMP" 2>/dev/null | head -1)" ]; then
  exit 0
fi
rm -rf "$AARS" "$GEN"; mkdir -p "$AARS" "$GEN" "$OUT/classes" "$OUT/test-classes/com/android/tools"
cp "$OUT/aar-main.txt" "$OUT/aar-test.txt" "$AARS/"

split() { { tr ':' '\n' < "$1"; echo; } | sed '/^$/d'; }
split "$OUT/aar-main.txt" > "$AARS/main.lst"
split "$OUT/aar-test.txt" | grep -vxF -f "$AARS/main.lst" > "$AARS/test.lst" || true

unpack() { # <aar list> <classes dir>
  while read -r aar; do
    d=$AARS/$(basename "$aar" .aar); mkdir -p "$d"
    unzip -qo "$aar" classes.jar 'libs/*' 'res/*' 'assets/*' R.txt AndroidManifest.xml -d "$d" 2>/dev/null || [ $? -eq 11 ]
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -qo "$j" -x 'META-INF/*' -d "$2" 2>/dev/null || [ $? -eq 11 ]; fi
    done
  done < "$1"
}
unpack "$AARS/main.lst" "$OUT/classes"
unpack "$AARS/test.lst" "$OUT/test-classes"

# Make the AARs' resources digestible for aapt v1 (edits the unpacked copies only):
#  - drop resource dirs for API 30+ (-v30..-v39): they reference framework resources newer than
#    framework-res.apk (API 29), e.g. @android:color/system_neutral1_1000 in material 1.6's values-v31
#  - <id name="x"/> -> <item type="id" name="x"/>                  (lifecycle 2.3, savedstate 1.1)
#  - <attr format="float" name="android:alpha"/> -> <attr name="android:alpha"/>  (constraintlayout 2)
#  - <dimen name="x">30%</dimen> -> <item name="x" type="dimen" format="fraction">30%</item> (material >= 1.6)
find "$AARS" -maxdepth 3 -type d -regex '.*/res/[a-z]+-.*v3[0-9]' -prune -exec rm -rf {} +
find "$AARS" -path '*/res/values*' -name '*.xml' -exec sed -i -E \
  -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
  -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
  -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' \
  -e 's#<dimen name="([^"]*)">([0-9.]+%p?)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g' {} +

#  - <macro name="x">v</macro> (material >= 1.7): inline every @macro/x, drop the definitions.
find "$AARS" -path '*/res/values*' -name '*.xml' -exec grep -l '<macro ' {} + > "$AARS/macro-files.lst" || true
if [ -s "$AARS/macro-files.lst" ]; then
  xargs perl -0777 -ne 'while (/<macro name="([^"]+)"\s*>(.*?)<\/macro>/gs) { print "$1\t$2\n" }' < "$AARS/macro-files.lst" > "$AARS/macros.tsv"
  find "$AARS" -path '*/res/*' -name '*.xml' -exec grep -l -e '@macro/' -e '<macro ' {} + | MACROS=$AARS/macros.tsv xargs perl -0777 -pi -e '
    BEGIN { local $/ = "\n"; open(M, "<", $ENV{MACROS}) or die; while (<M>) { chomp; my ($k, $v) = split /\t/, $_, 2; $m{$k} = $v } }
    s/[ \t]*<macro name="[^"]+"\s*>.*?<\/macro>\n?//gs; 1 while s/\@macro\/([A-Za-z0-9_]+)/$m{$1}/g;'
fi

RES=(-S "$BASE/src/main/res")
while read -r aar; do
  d=$AARS/$(basename "$aar" .aar)
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then RES+=(-S "$d/res"); fi
done < "$AARS/main.lst"
# aapt v1 rejects forward references (@id/x before the @+id/x that creates it, as in material's
# layouts): declare every @+id as <item type="id"> in a generated, lowest-priority resource dir.
mkdir -p "$AARS/_ids/res/values"
{ echo '<?xml version="1.0" encoding="utf-8"?>'; echo '<resources>'
  for ((i = 1; i < ${#RES[@]}; i += 2)); do grep -rhoE '@\+id/[A-Za-z0-9_]+' "${RES[i]}" || true; done \
    | sed 's#@+id/##' | sort -u | sed 's#.*#  <item type="id" name="&"/>#'
  echo '</resources>'; } > "$AARS/_ids/res/values/ids.xml"
RES+=(-S "$AARS/_ids/res")
# aapt v1 takes one assets dir: the AARs' assets (e.g. libphonenumber's metadata) merged with the app's.
mkdir -p "$AARS/_assets"
while read -r aar; do
  d=$AARS/$(basename "$aar" .aar)
  if [ -d "$d/assets" ]; then cp -r "$d/assets/." "$AARS/_assets/"; fi
done < "$AARS/main.lst"
if [ -d "$BASE/src/main/assets" ]; then cp -r "$BASE/src/main/assets/." "$AARS/_assets/"; fi
ASSETS=(-A "$AARS/_assets")

aapt package -f -m --auto-add-overlay --no-version-vectors --extra-packages co.beltenor.gleek.core \
  -M "$MANIFEST" -I "$FRAMEWORK" "${RES[@]}" "${ASSETS[@]}" \
  -J "$GEN" --output-text-symbols "$OUT" -F "$OUT/resources.ap_"

# Library R classes: only the symbols each AAR's R.txt lists, with the app's final values.
pkg_of() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -1; }
while read -r aar; do
  d=$AARS/$(basename "$aar" .aar)
  if [ -s "$d/R.txt" ]; then echo "$(pkg_of "$d/AndroidManifest.xml") $d/R.txt"; fi
done < "$AARS/main.lst" | sort > "$AARS/rtxt.lst"
for pkg in $(cut -d' ' -f1 "$AARS/rtxt.lst" | sort -u); do
  mkdir -p "$GEN/${pkg//.//}"
  awk -v pkg="$pkg" '
    NR == FNR { k = $2 " " $3; v = $0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v); val[k] = v; typ[k] = $1; next }
    { k = $2 " " $3; if ((k in val) && !(k in seen)) { seen[k] = 1
        body[$2] = body[$2] "    public static final " typ[k] " " $3 " = " val[k] ";\n" } }
    END { print "package " pkg ";\n\npublic final class R {"
          for (c in body) printf "  public static final class %s {\n%s  }\n", c, body[c]
          print "}" }' "$OUT/R.txt" $(awk -v p="$pkg" '$1 == p { print $2 }' "$AARS/rtxt.lst") \
    > "$GEN/${pkg//.//}/R.java"
done

cat > "$OUT/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_resource_apk=$OUT/resources.ap_
android_custom_package=$(pkg_of "$MANIFEST")
PROPS
touch "$STAMP"
