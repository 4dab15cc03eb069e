#!/usr/bin/env bash
# Android build steps Maven has no plugin for; run by exec-maven-plugin in generate-sources.
# Also stages the sources to build (src/main/java less excluded-sources.txt).
# Inputs (copied by maven-dependency-plugin in initialize):
#   target/aar-files/{main,test}/*.aar, target/build-tools/*.jar
# Outputs:
#   target/aar/<group.artifact-version>/   unpacked AARs (res/ patched for aapt 1)
#   target/classes, target/test-classes     AAR classes for javac, surefire and exec (main / test)
#   target/aar-classes.jar, target/aar-test-classes.jar   the same classes for kotlinc
#   target/android-api.jar                  android-all without its Kotlin 1.9 .kotlin_module files
#   target/kotlin-plugins/*.jar             android-extensions + parcelize relocated to unshaded kotlin-compiler
#   target/generated-sources/r/**/R.java, target/R.txt, target/resources.ap_   from Debian's aapt
set -euo pipefail
T=${1:?target dir}; BASE=${2:?basedir}; PKG=${3:?app package}; ANDROID_JAR=${4:?framework-res.apk}
ANDROID_ALL=${5:?android-all jar (the provided dependency, in the local repository)}
AAR="$T/aar"; mkdir -p "$AAR" "$T/classes" "$T/test-classes" "$T/kotlin-plugins"

# 0. stage the sources in the build: src/main/java less the files that src/build/excluded-sources.txt
#    names (first-commit files that don't compile yet); kotlinc and javac read target/main-src
SRC="$T/main-src"; rm -rf "$SRC"; mkdir -p "$SRC"; cp -r "$BASE/src/main/java/." "$SRC/"
grep -v -e '^#' -e '^$' "$BASE/src/build/excluded-sources.txt" | while read -r p; do (cd "$SRC" && rm -rf -- $p); done

# 1. unpack every AAR into its own folder; merge its classes.jar (+ libs/*.jar) per scope
for scope in main test; do
  out="$T/classes"; jar="$T/aar-classes.jar"
  [ $scope = test ] && { out="$T/test-classes"; jar="$T/aar-test-classes.jar"; }
  changed=no
  for f in "$T/aar-files/$scope"/*.aar; do
    [ -e "$f" ] || continue
    d="$AAR/$(basename "$f" .aar)"
    if [ ! -d "$d" ] || [ "$f" -nt "$d" ]; then
      changed=yes
      rm -rf "$d"; mkdir -p "$d"; unzip -qo "$f" -d "$d"; echo "$scope" > "$d/.scope"
      if [ -d "$d/res" ]; then
        # AAR values were written for aapt2; make them acceptable to aapt 1:
        #  <id name="x"/> -> <item type="id" name="x"/>; no format= on android: attrs in styleables;
        #  ids must be declared (@+id) before a plain @id/ reference
        find "$d/res" -path '*/values*/*.xml' -type f | xargs -r sed -i -E \
          -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
          -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' \
          -e 's#<attr name="(android:[^"]+)" format="[^"]*"#<attr name="\1"#g'
        find "$d/res" -name '*.xml' -type f -not -path '*/values*' | xargs -r sed -i 's#"@id/#"@+id/#g'
      fi
    fi
  done
  if [ $changed = yes ] || [ ! -e "$jar" ]; then
    stage="$T/aar-classes-$scope"; rm -rf "$stage"; mkdir -p "$stage"
    for d in "$AAR"/*/; do
      [ "$(cat "$d/.scope")" = $scope ] || continue
      for j in "$d/classes.jar" "$d"/libs/*.jar; do [ -e "$j" ] && unzip -qo "$j" -d "$stage"; done
    done
    # no manifest/module-info; test AARs (androidx.test:monitor 1.8) carry Kotlin 1.9 module files
    rm -f "$stage/META-INF/MANIFEST.MF" "$stage/module-info.class"
    [ $scope = test ] && rm -f "$stage"/META-INF/*.kotlin_module
    rm -f "$jar"; (cd "$stage" && zip -qr "$jar" .)
    cp -r "$stage"/. "$out"/
  fi
done

# 2. relocate the Kotlin compiler plugins built for kotlin-compiler-embeddable
cp_asm=$(ls "$T"/build-tools/asm-*.jar | tr '\n' ':')
for p in kotlin-android-extensions kotlin-parcelize-compiler; do
  src=$(ls "$T"/build-tools/$p-*.jar); dst="$T/kotlin-plugins/$p.jar"
  if [ ! -e "$dst" ] || [ "$src" -nt "$dst" ]; then
    "${JAVA_HOME:-/usr}/bin/java" -cp "$cp_asm" "$BASE/src/build/Relocate.java" "$src" "$dst"
  fi
done

# 3. android-all 15 carries META-INF/*.kotlin_module files written by Kotlin 1.9 (for its own
#    relocated kotlin stdlib): Kotlin 1.7 rejects them, and crashes on them with
#    -Xskip-metadata-version-check. kotlinc gets this copy without them instead.
if [ ! -e "$T/android-api.jar" ] || [ "$ANDROID_ALL" -nt "$T/android-api.jar" ]; then
  cp "$ANDROID_ALL" "$T/android-api.jar.tmp"
  zip -q -d "$T/android-api.jar.tmp" 'META-INF/*.kotlin_module'
  mv "$T/android-api.jar.tmp" "$T/android-api.jar"
fi

# 4. aapt 1 has no 'navigation' resource type (aapt2 only): link a copy of the app res in which
#    res/navigation/X.xml becomes res/xml/X.xml and every @navigation/ reference becomes @xml/
APPRES="$T/app-res"; rm -rf "$APPRES"; cp -r "$BASE/src/main/res" "$APPRES"
if [ -d "$APPRES/navigation" ]; then
  mkdir -p "$APPRES/xml"
  for f in "$APPRES"/navigation/*.xml; do
    [ -e "$APPRES/xml/$(basename "$f")" ] && { echo "res/xml/$(basename "$f") clashes with res/navigation" >&2; exit 1; }
    mv "$f" "$APPRES/xml/"
  done
  rmdir "$APPRES/navigation"
  grep -rl '@navigation/' "$APPRES" | xargs -r sed -i 's#@navigation/#@xml/#g' || true
fi
find "$APPRES" -name '*.xml' -type f -not -path '*/values*' | xargs -r sed -i 's#"@id/#"@+id/#g'

# 5. link: app res first (wins), then every main AAR's res as an overlay
resargs=(); pkgs=()
for d in "$AAR"/*/; do
  [ "$(cat "$d/.scope")" = main ] || continue
  [ -d "$d/res" ] && resargs+=(-S "$d/res")
  # a library needs an R class only if it has resources of its own (non-empty R.txt)
  if [ -s "$d/R.txt" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && pkgs+=("$p")
  fi
done
pkgs+=(com.app.uicomponent)  # the code imports com.app.uicomponent.R: the same resources, a second R
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
rm -rf "$T/generated-sources/r"; mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -S "$APPRES" "${resargs[@]}" \
  -I "$ANDROID_JAR" \
  --extra-packages "$extra" \
  -J "$T/generated-sources/r" \
  --output-text-symbols "$T" \
  -F "$T/resources.ap_"
echo "aapt: linked $(( ${#resargs[@]} / 2 + 1 )) res dirs; R for $PKG and $(echo "$extra" | tr ':' '\n' | wc -l) library packages"
