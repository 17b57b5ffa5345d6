#!/bin/bash
# Prepares what Maven can't: the Android libraries' classes and resources, R.java and the
# resources file (Debian's aapt), the test config that points Robolectric at them, and the
# native stand-in of stubs/. Everything goes to .build/ (not committed).
set -euo pipefail
cd "$(dirname "$0")/.."
ROOT=$PWD
B=$ROOT/.build
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

if [ ! -f "$B/aar/.done" ] || [ build/libs.xml -nt "$B/aar/.done" ]; then
  rm -rf "$B/aar" "$B/lib" "$B/res"
  mvn -q -f build/libs.xml dependency:copy
  touch "$B/aar/.done"
fi

if [ ! -f "$B/lib/android-libs.jar" ]; then
  rm -rf "$B/lib" "$B/res" && mkdir -p "$B/lib/main" "$B/lib/test" "$B/res"
  for f in "$B"/aar/*.aar "$B"/aar/*.jar; do
    name=$(basename "${f%.*}")
    dest=$B/lib/main; [ "$name" = monitor ] && dest=$B/lib/test
    if [[ $f == *.jar ]]; then (cd "$dest" && unzip -qo "$f"); continue; fi
    x=$B/aar/$name && mkdir -p "$x" && unzip -qo "$f" -d "$x"
    for j in "$x"/classes.jar "$x"/libs/*.jar; do
      [ -f "$j" ] && (cd "$dest" && unzip -qo "$j")
    done
    sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -1 >> "$B/res/packages"
    if [ -d "$x/res" ] && [ "$name" != monitor ]; then
      # aapt 1 can't read three forms of the newer res: rewrite them in a copy.
      cp -r "$x/res" "$B/res/$name"
      find "$B/res/$name" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
        -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +
      find "$B/res/$name" -path '*/layout*' -name '*.xml' -exec sed -i -E 's#"@id/#"@+id/#g' {} +
    fi
  done
  rm -rf "$B"/lib/*/META-INF
  # stubs/java stands in for the fused location provider's entry (its host app isn't here).
  rm -f "$B"/lib/main/com/google/android/gms/location/{LocationServices,FusedLocationProviderClient}.class
  (cd "$B/lib/main" && jar cf ../android-libs.jar .) && (cd "$B/lib/test" && jar cf ../test-monitor.jar .)
  rm -rf "$B/lib/main" "$B/lib/test"
fi

# R.java for the app, for the packages whose code imports its own R, and for each library.
rm -rf "$B/gen" && mkdir -p "$B/gen" "$B/test-config/com/android/tools"
extra=$(sort -u "$B/res/packages" | grep -v '^com.dranolix.app.msrc$' | tr '\n' ':')app.config:config:res
resargs=(-S src/main/res)
for d in "$B"/res/*/; do resargs+=(-S "$d"); done
aapt package -f -m --auto-add-overlay --no-version-vectors -J "$B/gen" -M src/main/AndroidManifest.xml \
  "${resargs[@]}" -A src/main/assets -I "$FRAMEWORK" --extra-packages "$extra" -F "$B/resources.ap_"
cat > "$B/test-config/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_resource_apk=$B/resources.ap_
android_custom_package=com.dranolix.app.msrc
EOF

# The native stand-in of libms_android_lib (stubs/native): each NativeHelper getter answers from the
# system property msrc.<getter> or the environment variable MSRC_<GETTER> (surefire puts the folder
# on java.library.path).
JDK=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
mkdir -p "$B/native"
gcc -shared -fPIC -O2 -Wall -I"$JDK/include" -I"$JDK/include/linux" \
  -o "$B/native/libms_android_lib.so" stubs/native/ms_android_lib.c
