#!/bin/sh
# Run by exec-maven-plugin in generate-sources, from the project folder, after maven-dependency-plugin
# copied the main AARs to target/aar/*.aar and the test-only AARs (androidx.test) to target/aar-test/*.aar.
set -e
T=$PWD/target
RES="-S src/main/res"                         # app resources first: they win over the libraries'
PKGS=lib.kuaizhan.sohu.com.livemodule         # the app's second R package
mkdir -p $T/classes $T/aar-test-classes $T/generated-sources/r src/main/assets
for a in $T/aar/*.aar $T/aar-test/*.aar; do
  [ -f "$a" ] || continue
  d=${a%.aar}; mkdir -p $d; (cd $d && jar xf $a)
  case $a in
    $T/aar/*) (cd $T/classes && jar xf $d/classes.jar)     # main AAR classes -> compile + test class path
              [ -d $d/res ] && RES="$RES -S $d/res"
              PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)" ;;
    *)        (cd $T/aar-test-classes && jar xf $d/classes.jar) ;;  # test AAR classes -> surefire only
  esac
done
aapt package -f -m --auto-add-overlay --custom-package com.sohu.kuaizhan.wrapper --extra-packages $PKGS \
  -M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
  $RES -A src/main/assets -J $T/generated-sources/r -F $T/resources.ap_
