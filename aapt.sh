# Unpacks the AARs that Maven copied, then makes the arc.boot stand-in, R and the resource APK with aapt, and compiles R.
set -e
cd target
fw=/usr/share/android-framework-res/framework-res.apk
S= P=
for a in dependency/*.aar; do
  d=${a%.aar}
  unzip -qo $a -d $d
  unzip -qo $d/classes.jar -d classes
  [ -d $d/res ] && S="$S -S $d/res"
  [ -s $d/R.txt ] && P="$P:$(grep -o 'package="[^"]*' $d/AndroidManifest.xml | cut -d'"' -f2)"
done
mkdir -p assets r
aapt package -f -M ../stubs/AndroidManifest.xml -I $fw -F assets/arc.boot
aapt package -f -m --auto-add-overlay --extra-packages ${P#:} -M ../src/main/AndroidManifest.xml \
  -S ../src/main/res $S -A assets -I $fw -J r -F app.apk
javac -nowarn -d classes $(find r -name R.java)
