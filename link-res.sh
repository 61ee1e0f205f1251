#!/bin/bash
# Run by Maven before compiling: unpacks the AARs that it copied into target/aar, puts their
# classes into target/classes, links the app's resources with Debian's aapt into
# target/app.apk with R sources in target/generated-sources/r, and tells Robolectric the APK.
set -e
cd target
rm -rf aar-x generated-sources/r && mkdir -p aar-x classes generated-sources/r test-classes/com/android/tools
res=() packages=()
for aar in aar/*.aar; do
    x=aar-x/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$x"
    for jar in "$x"/classes.jar "$x"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d classes; done
    [ -d "$x/res" ] || continue
    # aapt v1 wants <item type="id">, no format on a redeclared android: attr and @+id/ forward references.
    find "$x/res" -name '*.xml' -exec sed -i -E -e 's/<id name="([^"]*)" *\/>/<item type="id" name="\1"\/>/g' \
        -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' -e 's/"@id\//"@+id\//g' {} +
    res+=(-S "$x/res")
    packages+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml"))
done
extra=${packages[*]}
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "${extra// /:}" -J generated-sources/r -F app.apk
echo "android_resource_apk=$PWD/app.apk" > test-classes/com/android/tools/test_config.properties
