#!/usr/bin/env bash
# Run by Maven in generate-sources (there is no Gradle or Android SDK here): unpacks the androidx
# libraries that Maven fetched into target/androidx, puts their classes in target/classes, and
# builds R for the app and every library with Debian's aapt, plus the compiled resources that
# Robolectric loads (target/uv-widgets.ap_).
set -euo pipefail
cd "$(dirname "$0")"
t=target
mkdir -p $t/classes $t/aar $t/r
res=() packages=()
for f in $t/androidx/*.jar; do unzip -qo "$f" -d $t/classes; done
for f in $t/androidx/*.aar; do
  d=$t/aar/$(basename "$f" .aar)
  rm -rf "$d" && unzip -qo "$f" -d "$d"
  if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d $t/classes; fi
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
  if [ -d "$d/res" ]; then
    # aapt here is v1 and knows API 29 at most.
    rm -rf "$d/res/values-v31" "$d/res/values-night-v31"
    find "$d/res" -name '*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/' \
      -e '/android:clipToOutline\|android:lStar/d' \
      -e 's#@android:dimen/system_app_widget_background_radius#16dp#' {} +
    res+=(-S "$d/res")
  fi
done
aapt package -f -m -J $t/r -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" --auto-add-overlay \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -I /usr/share/android-framework-res/framework-res.apk -F $t/uv-widgets.ap_
javac -nowarn -d $t/classes $(find $t/r -name R.java)
