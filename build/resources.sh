#!/usr/bin/env bash
# Unpacks the Android libraries (AARs) and compiles the app's resources with Debian's aapt (v1).
#   resources.sh TARGET_DIR LOCAL_REPO
# Reads TARGET_DIR/aars.txt (written by maven-dependency-plugin's list goal) and writes:
#   - each AAR's classes into TARGET_DIR/classes (test-scope ones into TARGET_DIR/test-classes);
#   - R.java for the app and for each library package into TARGET_DIR/generated-sources/r;
#   - the resource APK TARGET_DIR/resources.ap_ that Robolectric reads, and
#     TARGET_DIR/generated-test-resources/com/android/tools/test_config.properties pointing at it.
set -euo pipefail
target=$1
repo=$2
base=$(cd "$(dirname "$0")/.." && pwd)
app_package=app.base
framework=/usr/share/android-framework-res/framework-res.apk
android_all=$repo/org/robolectric/android-all/15-robolectric-14663667-2/android-all-15-robolectric-14663667-2.jar
work=$target/android
mkdir -p "$work" "$target/classes" "$target/test-classes"

# Robolectric's native graphics loads the device fonts from "fonts/" on the class path, where the
# app's own package "fonts" (target/classes/fonts) would be found first: its font files go ahead
# of it, into test-classes.
if [ ! -f "$target/test-classes/fonts/fonts.xml" ]; then
  unzip -q -o "$repo/org/robolectric/nativeruntime-dist-compat/1.0.19/nativeruntime-dist-compat-1.0.19.jar" \
    'fonts/*' -d "$target/test-classes"
fi

# Skip the whole step when nothing it reads has changed.
stamp=$(cat "$target/aars.txt" "$0" "$base/src/main/AndroidManifest.xml" \
        $(find "$base/src/main/res" "$base/src/main/assets" -type f 2>/dev/null | sort) | md5sum | cut -d' ' -f1)
if [ -f "$work/stamp" ] && [ "$(cat "$work/stamp")" = "$stamp" ] && [ -f "$target/resources.ap_" ] \
   && [ -d "$target/classes/androidx" ]; then
  exit 0
fi

# 1. Unpack each AAR: classes onto the class path, res/ kept for aapt.
: > "$work/packages.txt"
grep -o '[^ ]*:aar:[^ ]*' "$target/aars.txt" | while IFS= read -r line; do
  scope=$(echo "$line" | cut -d: -f5)
  file=$(echo "$line" | cut -d: -f6-)
  name=$(basename "$file" .aar)
  dir=$work/aar/$name
  rm -rf "$dir"; mkdir -p "$dir"
  unzip -q -o "$file" -d "$dir"
  dest=$target/classes; [ "$scope" = test ] && dest=$target/test-classes
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && { unzip -q -o "$jar" -d "$dest" -x 'META-INF/*' || [ $? -eq 11 ]; }
  done
  if [ -d "$dir/res" ] && [ -f "$dir/R.txt" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    echo "$pkg $dir" >> "$work/packages.txt"
  fi
done

# 2. Rewrite what aapt v1 does not read in the libraries' aapt2 resources.
while read -r pkg dir; do
  res=$dir/res
  # macros: <macro name="m">value</macro> is dropped and each @macro/m replaced by its value
  cat "$res"/values*/*.xml 2>/dev/null \
    | perl -0ne 'while (/<macro name="([^"]+)">([^<]*)<\/macro>/g) { print "$1\t$2\n" }' > "$dir/macros.txt" || true
  find "$res" -name '*.xml' -print0 | MACROS=$dir/macros.txt xargs -0 -r perl -0pi -e '
    BEGIN { local $/ = "\n"; open(my $f, "<", $ENV{MACROS}); while (<$f>) { chomp; my ($k, $v) = split /\t/; $m{$k} = $v } }
    s{<id name="([^"]+)"\s*/>}{<item type="id" name="$1"/>}g;
    s{<id name="([^"]+)"\s*>\s*</id>}{<item type="id" name="$1"/>}g;
    s{(<attr name="android:[^"]+")\s+format="[^"]*"}{$1}g;
    s{<attr\s+format="[^"]*"\s+(name="android:[^"]+")}{<attr $1}g;
    s{<dimen name="([^"]+)">([^<]*%)</dimen>}{<item type="dimen" format="fraction" name="$1">$2</item>}g;
    s{<macro name="[^"]+">[^<]*</macro>}{}g;
    s{\@macro/(\w+)}{exists $m{$1} ? $m{$1} : "\@macro/$1"}ge;'
  # declare every id of R.txt, since aapt v1 cannot refer to an id before it is declared
  mkdir -p "$res/values"
  { echo '<?xml version="1.0" encoding="utf-8"?>'; echo '<resources>'
    awk '$2 == "id" { printf "  <item type=\"id\" name=\"%s\"/>\n", $3 }' "$dir/R.txt"
    echo '</resources>'; } > "$res/values/zz_declared_ids.xml"
done < "$work/packages.txt"

# 3. A tiny package "android" with the public framework names of API 30-35 that the API 29
#    framework-res.apk lacks, each pinned to its real id. It is only compiled against.
shim=$work/shim.apk
if [ ! -f "$shim" ]; then
  sdir=$work/shim
  rm -rf "$sdir"; mkdir -p "$sdir/res/values"
  aapt dump resources "$framework" | sed -n 's/.*spec resource 0x[0-9a-f]* android:\([a-z]*\/[A-Za-z0-9_.]*\): flags=0x40000000.*/\1/p' \
    | sort -u > "$sdir/known.txt"
  classes=$(unzip -l "$android_all" | grep -o 'android/R\$\(attr\|color\|dimen\|id\|string\|style\|integer\|bool\|drawable\)\.class' \
            | sed 's/\.class$//' | tr '/' '.')
  (cd "$sdir" && javap -cp "$android_all" -constants $classes) | perl -ne '
    if (/^public final class android\.R\$(\w+)/) { $t = $1 }
    elsif (/public static final int (\w+) = (-?\d+);/) { my ($n, $v) = ($1, $2); $n =~ tr/_/./ if $t eq "style"; printf "%s/%s 0x%08x\n", $t, $n, $v & 0xffffffff }' \
    | sort > "$sdir/all.txt"
  awk 'NR == FNR { known[$1] = 1; next } !($1 in known)' "$sdir/known.txt" "$sdir/all.txt" > "$sdir/missing.txt"
  {
    echo '<?xml version="1.0" encoding="utf-8"?>'; echo '<resources>'
    while read -r tn id; do
      t=${tn%%/*}; n=${tn#*/}
      case $t in
        attr) echo "  <attr name=\"$n\"/>";;
        color) echo "  <color name=\"$n\">#000000</color>";;
        dimen) echo "  <dimen name=\"$n\">0dp</dimen>";;
        id) echo "  <item type=\"id\" name=\"$n\"/>";;
        string) echo "  <string name=\"$n\">$n</string>";;
        style) echo "  <style name=\"$n\" parent=\"\"/>";;
        integer) echo "  <integer name=\"$n\">0</integer>";;
        bool) echo "  <bool name=\"$n\">false</bool>";;
        drawable) echo "  <drawable name=\"$n\">#000000</drawable>";;
      esac
      echo "  <public type=\"$t\" name=\"$n\" id=\"$id\"/>"
    done < "$sdir/missing.txt"
    echo '</resources>'
  } > "$sdir/res/values/public.xml"
  echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > "$sdir/AndroidManifest.xml"
  aapt package -f -x -M "$sdir/AndroidManifest.xml" -S "$sdir/res" -F "$shim"
fi

# 4. The app's resources with every library's, the R classes and the resource APK.
gen=$target/generated-sources/r
rm -rf "$gen"; mkdir -p "$gen"
args=()
while read -r pkg dir; do args+=(-S "$dir/res"); done < "$work/packages.txt"
assets=(); [ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$base/src/main/AndroidManifest.xml" \
  -I "$framework" -I "$shim" -J "$gen" -F "$target/resources.ap_" \
  -S "$base/src/main/res" "${args[@]}" "${assets[@]}"
app_r=$gen/${app_package//.//}/R.java
while read -r pkg dir; do
  out=$gen/${pkg//.//}
  mkdir -p "$out"
  sed "s/^package $app_package;/package $pkg;/" "$app_r" > "$out/R.java"
done < <(sort -u -k1,1 "$work/packages.txt")

# 5. Where Robolectric finds the app (binary resources mode).
cfg=$target/generated-test-resources/com/android/tools
mkdir -p "$cfg"
{ echo "android_merged_manifest=$base/src/main/AndroidManifest.xml"
  echo "android_resource_apk=$target/resources.ap_"
  echo "android_custom_package=$app_package"; } > "$cfg/test_config.properties"
echo "$stamp" > "$work/stamp"
