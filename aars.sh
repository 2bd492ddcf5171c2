#!/usr/bin/env bash
# Run by Maven: unpacks the AARs that it copied, puts their classes on the class path, and has Debian's
# aapt build R and target/resources.ap_ from the app's and the AARs' resources.
set -euo pipefail
t=target
mkdir -p $t/aars $t/r
res=() pkgs=()
for a in $t/dependency/*.aar; do
  d=$t/aars/${a##*/}
  unzip -qo "$a" -d "$d"
  case $d in
    *androidx.test*) unzip -qo "$d/classes.jar" -d $t/test-classes ;;
    *) unzip -qo "$d/classes.jar" -d $t/classes
       [ -d "$d/res" ] && res+=(-S "$d/res")
       pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")") ;;
  esac
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J $t/r -F $t/resources.ap_
javac -nowarn -d $t/classes $(find $t/r -name R.java)
