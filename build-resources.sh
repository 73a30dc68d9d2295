#!/bin/bash
# Maven runs this in generate-sources: it unpacks the AARs that copy-dependencies left in
# target/aar, puts their classes on the class path (androidx.test's on the test class path only),
# compiles the app's resources and theirs with Debian's aapt into R sources and a resource APK, and
# tells Robolectric where the manifest and that APK are.
set -euo pipefail
target=$PWD/target
packages=()
resources=()
for aar in "$target"/aar/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir" && mkdir -p "$dir"
    (cd "$dir" && jar xf "$aar")
    case $(basename "$aar") in
        androidx.test.*) classes=$target/test-classes ;;
        *) classes=$target/classes
           packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
           if [ -d "$dir/res" ]; then resources+=(-S "$dir/res"); fi ;;
    esac
    mkdir -p "$classes" && (cd "$classes" && jar xf "$dir/classes.jar")
done

mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -M src/main/AndroidManifest.xml -S src/main/res "${resources[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.norletor.bsptesttools
EOF
