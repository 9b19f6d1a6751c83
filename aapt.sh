#!/usr/bin/env bash
# Called by Maven (pom.xml) before compiling. Unpacks each AAR that Maven copied, puts its classes on
# the class path (androidx.test's on the test one) and links the app's resources with the AARs' by
# Debian's aapt, which writes R for the app and the support libraries, and the resource package that
# Robolectric loads.
# Arguments: the AARs' folder, R source folder, resource package, classes folder, test classes folder.
set -euo pipefail
aars=$1 gen=$2 apk=$3 classes=$4 testClasses=$5
cd "$(dirname "$0")"
res=() packages=()
for file in "$aars"/*.aar; do
    aar=${file%.aar}
    unzip -qo "$file" -d "$aar"
    case "$(basename "$aar")" in androidx.test*) into=$testClasses ;; *) into=$classes ;; esac
    [ -f "$aar/classes.jar" ] && unzip -qo "$aar/classes.jar" -d "$into"
    [ -d "$aar/res" ] && res+=(-S "$aar/res")
    [ -s "$aar/R.txt" ] && packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml")")
done
mkdir -p "$gen"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -J "$gen" -F "$apk"
