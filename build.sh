#!/usr/bin/env bash
# Builds the app and runs Maven with the given goals (default: test).
#   ./build.sh                 build and run the tests
# Maven puts no AAR on a class path, so this unpacks them first, compiles res/ with aapt and builds
# the native library; then Maven compiles and tests.
set -euo pipefail
cd "$(dirname "$0")"
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

# 1. AARs: target/aar/<groupId>-<artifactId>/ each, their classes merged into target/aar-classes.jar
rm -rf $T/aar-files
mvn -q -B -P '!aars' dependency:copy-dependencies -DincludeTypes=aar -Dmdep.prependGroupId=true \
  -Dmdep.stripVersion=true -DoutputDirectory=$T/aar-files
rm -rf $T/aar $T/aar-merged && mkdir -p $T/aar $T/aar-merged
packages=()
for f in $T/aar-files/*.aar; do
  name=$(basename "$f" .aar)
  dir=$T/aar/$name
  mkdir -p "$dir" && unzip -q -o "$f" -d "$dir"
  case "$name" in androidx.test.*) continue ;; esac
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d $T/aar-merged -x 'META-INF/*'
  done
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$(ls -A "$dir/res" 2>/dev/null)" ] && packages+=("$pkg")
done
(cd $T/aar-merged && jar cf ../aar-classes.jar .)

# 2. Resources: R for the app and for each library package, and the compiled resources for Robolectric
# (androidx.* repeat the support library's attributes in other formats: their packages get R, their res/ stays out)
res_dirs=(-S src/main/res)
for d in $T/aar/*/res; do
  case "$d" in $T/aar/androidx.*) continue ;; esac
  [ -n "$(ls -A "$d")" ] && res_dirs+=(-S "$d")
done
rm -rf $T/generated-sources/r && mkdir -p $T/generated-sources/r
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f --auto-add-overlay -m -M src/main/AndroidManifest.xml "${res_dirs[@]}" "${assets[@]}" \
  -I $FRAMEWORK -J $T/generated-sources/r -F $T/app.ap_ \
  --extra-packages "$(IFS=:; echo "${packages[*]}")"

# 3. The native library, for this machine
JAVA_HOME=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
mkdir -p $T/native
gcc -shared -fPIC -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" \
  -o $T/native/libnative-lib.so src/main/cpp/native-lib.c

# 4. Maven
[ $# -gt 0 ] || set -- test
mvn -B -P aars "$@"
