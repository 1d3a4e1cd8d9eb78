#!/bin/bash
# Unpacks the AARs that maven-dependency-plugin copied to target/aar/{main,test}:
# classes.jar (+ libs/*.jar) -> target/classes (main) or target/test-classes (test only), rewriting
# old support-library references to androidx first in libraries built without androidx (as Gradle's jetifier does),
# then links app res + every AAR's res with aapt (v1, against API 29 framework-res),
# compiles the generated R classes into target/classes, and writes Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")"
T=$PWD/target FW=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar-x" "$T/r-src"; mkdir -p "$T/aar-x" "$T/r-src" "$T/classes" "$T/test-classes/com/android/tools"
cat > "$T/jetifier.rules" <<RULES
rule android.support.v7.widget.*LayoutManager* androidx.recyclerview.widget.@1LayoutManager@2
rule android.support.v7.widget.RecyclerView* androidx.recyclerview.widget.RecyclerView@1
rule android.support.v7.widget.CardView* androidx.cardview.widget.CardView@1
rule android.support.v7.widget.** androidx.appcompat.widget.@1
rule android.support.v7.app.** androidx.appcompat.app.@1
rule android.support.v7.view.** androidx.appcompat.view.@1
rule android.support.v4.view.ViewPager* androidx.viewpager.widget.ViewPager@1
rule android.support.v4.view.PagerAdapter* androidx.viewpager.widget.PagerAdapter@1
rule android.support.v4.view.** androidx.core.view.@1
rule android.support.v4.content.** androidx.core.content.@1
rule android.support.v4.app.Fragment* androidx.fragment.app.Fragment@1
rule android.support.v4.app.** androidx.core.app.@1
rule android.support.v4.graphics.** androidx.core.graphics.@1
rule android.support.design.widget.Snackbar* com.google.android.material.snackbar.Snackbar@1
rule android.support.design.widget.BottomSheet* com.google.android.material.bottomsheet.BottomSheet@1
rule android.support.design.R* com.google.android.material.R@1
RULES
res=() pkgs=()
for scope in main test; do
  out=$T/classes; [ $scope = test ] && out=$T/test-classes
  for aar in "$T"/aar/$scope/*.aar; do
    [ -e "$aar" ] || continue
    n=$(basename "$aar" .aar); d=$T/aar-x/$n
    [ $scope = test ] && [ -e "$T/aar/main/$n.aar" ] && continue
    unzip -qo "$aar" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -e "$j" ] || continue
      if unzip -p "$j" | grep -ac 'android/support/' >/dev/null && ! unzip -p "$j" | grep -ac 'androidx/' >/dev/null; then
        java -jar "$T/tools/jarjar.jar" process "$T/jetifier.rules" "$j" "$j.x" && mv "$j.x" "$j"
      fi
      unzip -qo "$j" -d "$out"
    done
    [ $scope = main ] || continue
    if [ -d "$d/res" ]; then  # aapt v1 knows no <id> tag and no format on an android: attr in a styleable
      find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -e 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
      res+=(-S "$d/res")
    fi
    # an R class is needed only for libraries whose code refers to resources (non-empty R.txt)
    [ -s "$d/R.txt" ] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  done
done
# aapt v1 rejects @id/x used above the @+id/x that defines it: declare every @+id up front
mkdir -p "$T/ids/values"
{ echo '<resources>'; grep -rhoE '@\+id/\w+' src/main/res "$T"/aar-x/*/res | sort -u | sed 's#@+id/\(.*\)#<item type="id" name="\1"/>#'; echo '</resources>'; } > "$T/ids/values/ids.xml"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -S "$T/ids" \
  -I "$FW" -J "$T/r-src" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F "$T/resources.ap_"
javac -nowarn -d "$T/classes" $(find "$T/r-src" -name R.java)
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=chromecast.tv.cast.caster
PROPS
