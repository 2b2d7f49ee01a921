#!/bin/sh
# Android step of the Maven build (exec-maven-plugin, phase generate-sources).
#   $1 = project basedir
#   $2 = main AARs, ':'-separated (written by dependency:build-classpath)
#   $3 = test-only AARs (same format)
# Environment: AAPT (aapt2), FRAMEWORK_RES, EXTRA_PACKAGES (':'-separated R packages of the app itself),
#              EXCLUDES (source files kept out of the build, one path a line, relative to $1).
# It
#  1. copies src/main/java and stubs/src, less EXCLUDES, to target/src (the compilers' source root);
#  2. unpacks every AAR and unzips its classes.jar (+ libs/*.jar) into target/classes (test AARs:
#     target/test-classes);
#  3. links src/main/res over every AAR's res/ with aapt2 against FRAMEWORK_RES:
#       target/generated-sources/r/**/R.java (the app's R, EXTRA_PACKAGES' R, and each AAR's R limited
#       to the AAR's own symbols), target/R.txt, target/resources.ap_ (for Robolectric);
#  4. writes the test JVM's hosts file (target/hosts) and makes the backend stand-in's certificate for the
#     *.example hosts in stubs/backend/hosts, and a trust store holding it (target/backend.p12, target/backend-trust.p12).
set -eu
B=$1; MAIN_LIST=$2; TEST_LIST=$3
T=$B/target
A=$T/aar
GEN=$T/generated-sources/r
AAPT=${AAPT:-aapt2}
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}

command -v "$AAPT" >/dev/null 2>&1 || { echo "android-prep: $AAPT not found (apt-get install aapt android-framework-res unzip)" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "android-prep: $FRAMEWORK_RES not found (apt-get install android-framework-res)" >&2; exit 1; }
command -v unzip >/dev/null 2>&1 || { echo "android-prep: unzip not found (apt-get install unzip)" >&2; exit 1; }

# 1. sources less the exclude list
rm -rf "$T/src"; mkdir -p "$T/src"
cp -r "$B/src/main/java/." "$T/src/"
if [ -d "$B/stubs/src" ]; then cp -r "$B/stubs/src/." "$T/src/"; fi
echo "${EXCLUDES:-}" | sed -e 's/^[[:space:]]*//' -e 's/[[:space:]]*$//' | grep -v '^$' |
  sed -e 's#^src/main/java/##' -e 's#^stubs/src/##' | while read -r f; do rm -f "$T/src/$f"; done

# 2. AARs
STAMP=$T/aar.stamp
if [ -f "$STAMP" ] && cmp -s "$STAMP" "$MAIN_LIST"; then UNPACK=0; else UNPACK=1; rm -rf "$A"; fi
mkdir -p "$A" "$GEN" "$T/classes" "$T/test-classes"
unpack() { # $1 = .aar, $2 = where its classes go; sets D
  D=$A/$(basename "$1" .aar)
  if [ "$UNPACK" = 1 ]; then
    mkdir -p "$D"
    unzip -qo "$1" -d "$D"
    for j in "$D/classes.jar" "$D"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -qo "$j" -d "$2"; fi
    done
  fi
}
RES_DIRS=""
LIBS=""   # lines: <package> <dir>
for aar in $(tr ':' ' ' < "$MAIN_LIST"); do
  unpack "$aar" "$T/classes"
  if [ -d "$D/res" ] && [ -n "$(ls -A "$D/res")" ]; then RES_DIRS="$RES_DIRS $D/res"; fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$D/AndroidManifest.xml" | head -n 1)
  LIBS="$LIBS$pkg $D
"
done
if [ -s "$TEST_LIST" ]; then
  for aar in $(tr ':' ' ' < "$TEST_LIST"); do unpack "$aar" "$T/test-classes"; done
fi
rm -f "$T/classes/META-INF/MANIFEST.MF" "$T/test-classes/META-INF/MANIFEST.MF"
# compile-only framework copies without the hidden int getters that clash with ApplicationLevel's
# String getUserId/getDeviceId (tools/strip-hidden.py); the process-classes step deletes them again
if [ -n "${ANDROID_ALL:-}" ]; then
  python3 "$B/tools/strip-hidden.py" "$ANDROID_ALL" "$T/classes" android/content/Context:getUserId:"()I" \
    android/content/Context:getDeviceId:"()I" android/content/ContextWrapper:getUserId:"()I" android/content/ContextWrapper:getDeviceId:"()I"
fi
cp "$MAIN_LIST" "$STAMP"

# 3. resources
rm -rf "$GEN"; mkdir -p "$GEN"
C=$T/aapt2; mkdir -p "$C"
OVERLAYS=""; i=0
for d in $RES_DIRS; do                  # highest priority first ...
  i=$((i + 1))
  [ -f "$C/$i.zip" ] && [ "$UNPACK" = 0 ] || "$AAPT" compile --dir "$d" -o "$C/$i.zip"
  OVERLAYS="-R $C/$i.zip $OVERLAYS"     # ... so prepend: aapt2 -R, last one wins
done
rm -f "$C/app.zip"
"$AAPT" compile --dir "$B/src/main/res" -o "$C/app.zip"   # linked last, as an overlay: it wins over the AARs
ASSETS=""
if [ -d "$B/src/main/assets" ]; then ASSETS="-A $B/src/main/assets"; fi
# shellcheck disable=SC2086
"$AAPT" link -o "$T/resources.ap_" -I "$FRAMEWORK_RES" --manifest "$B/src/main/AndroidManifest.xml" \
  --auto-add-overlay $OVERLAYS -R "$C/app.zip" $ASSETS --java "$GEN" --output-text-symbols "$T/R.txt" \
  --extra-packages "${EXTRA_PACKAGES:-}" --no-version-vectors

# R.java per AAR package: the app's final ids, restricted to the symbols listed in the AAR's R.txt.
echo "$LIBS" | awk 'NF==2 { d[$1] = d[$1] " " $2 "/R.txt" } END { for (p in d) print p d[p] }' |
while read -r pkg txts; do
  # shellcheck disable=SC2086
  cat $txts 2>/dev/null | grep -q . || continue
  out=$GEN/$(echo "$pkg" | tr . /)/R.java
  [ -f "$out" ] && continue
  mkdir -p "$(dirname "$out")"
  # shellcheck disable=SC2086
  cat $txts | awk -v pkg="$pkg" -v app="$T/R.txt" '
    { want[$2 " " $3] = 1 }
    END {
      while ((getline line < app) > 0) {
        split(line, f, " "); k = f[2] " " f[3]
        if (!(k in want) || (k in done)) continue
        done[k] = 1
        if (f[1] == "int[]") { v = substr(line, index(line, "{")); decl = "public static final int[] " f[3] " = " v ";" }
        else decl = "public static final int " f[3] " = " f[4] ";"
        body[f[2]] = body[f[2]] "    " decl "\n"
      }
      print "/* generated by tools/android-prep.sh from target/R.txt */"
      print "package " pkg ";\npublic final class R {\n  private R() {}"
      for (t in body) printf "  public static final class %s {\n    private %s() {}\n%s  }\n", t, t, body[t]
      print "}"
    }' > "$out"
done

# 4. the hosts file of the test JVM (stubs/backend/hosts on the loopback net BACKEND_NET), and
#    the backend stand-in's certificate, for every host in stubs/backend/hosts
sed "/ localhost$/!s/^127\.0\.0\./${BACKEND_NET:-127.0.0}./" "$B/stubs/backend/hosts" > "$T/hosts"
if [ ! -f "$T/backend-trust.p12" ] && [ -f "$B/stubs/backend/hosts" ]; then
  SAN=$(awk '!/^#/ && NF>1 { for (i = 2; i <= NF; i++) printf "%sdns:%s", (n++ ? "," : ""), $i }' "$B/stubs/backend/hosts")
  keytool -genkeypair -alias backend -keyalg RSA -keysize 2048 -validity 3650 -dname CN=server.example \
    -ext "SAN=$SAN" -keystore "$T/backend.p12" -storetype PKCS12 -storepass changeit -keypass changeit >/dev/null 2>&1
  keytool -exportcert -alias backend -keystore "$T/backend.p12" -storepass changeit -file "$T/backend.cer" >/dev/null 2>&1
  keytool -importcert -noprompt -alias backend -file "$T/backend.cer" -keystore "$T/backend-trust.p12" \
    -storetype PKCS12 -storepass changeit >/dev/null 2>&1
fi

echo "android-prep: $(find "$T/src" -name '*.java' -o -name '*.kt' | wc -l) sources, $i AAR res dirs -> $T/resources.ap_; R.java for $(find "$GEN" -name R.java | wc -l) packages"
