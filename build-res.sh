# Unpacks the AARs onto the class path and compiles the resources with Debian's aapt for Robolectric.
set -e
T=$PWD/target; A=$T/aar; FW=/usr/share/android-framework-res/framework-res.apk
rm -rf $A $T/gen; mkdir -p $A $T/gen/values $T/classes/com/android/tools $T/rjava
S=""
for f in $(tr ':' ' ' < $T/aars.txt); do
  d=$A/$(basename $f .aar); unzip -qo $f -d $d
  [ -f $d/classes.jar ] && unzip -qo $d/classes.jar -d $T/classes
  if ls $d/res/*/*.xml >/dev/null 2>&1; then
    sed -i -e 's/<id name=/<item type="id" name=/' -e 's/ format="[^"]*"\( name="android:\)/\1/g' -e 's/"@id\//"@+id\//g' $d/res/*/*.xml
    S="$S -S $d/res"
  fi
done
R=src/main/java/com/example/swiftprocessorv1/R.java
awk '/class [a-z]+ \{/{t=$5} /static int/{n=$4; v=$6; sub(";","",v); if(t=="style")gsub("_",".",n);
  if(t=="id")print "<item type=\"id\" name=\""n"\"/>"; printf "<public type=\"%s\" name=\"%s\" id=\"0x%x\"/>\n",t,n,v}
  BEGIN{print "<resources>"} END{print "</resources>"}' $R > $T/gen/values/public.xml
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I $FW -S src/main/res -S $T/gen $S \
  -F $T/app.ap_ -J $T/rjava --custom-package swiftprocessorv1.res
G=$T/rjava/swiftprocessorv1/res/R.java
sed -i 's/public static final class/public static class/' $G
for m in $A/*/AndroidManifest.xml; do
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $m | head -1); [ -d $(dirname $m)/res ] || continue
  mkdir -p $T/rjava/lib/$p
  { echo "package $p; public final class R {"
    grep -o 'public static class [a-z]*' $G | awk '{print "public static class "$4" extends swiftprocessorv1.res.R."$4" {}"}'
    echo "}"; } > $T/rjava/lib/$p/R.java
done
javac -nowarn -d $T/classes $G $(find $T/rjava/lib -name R.java)
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' $T/app.ap_ $PWD/src/main/AndroidManifest.xml > $T/classes/com/android/tools/test_config.properties
