# Build step run by Maven (generate-sources): copies the joined sources, unpacks the AARs, makes R with aapt.
set -e
T=target
rm -rf $T/src-main $T/aarx && mkdir -p $T/src-main $T/aarx $T/generated-sources/r $T/classes
cp -r src/main/java/. $T/src-main/
for f in $PENDING; do rm -f "$T/src-main/$f"; done
S=""; PK=""
for f in $T/aar/*.aar; do
  n=$(basename $f .aar); d=$T/aarx/$n; mkdir -p $d; (cd $d && unzip -qo ../../aar/$n.aar)
  if [ -d $d/res ] && [ -n "$(ls $d/res)" ]; then
    find $d/res -name '*.xml' -path '*values*' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g; s#(<attr) format="[^"]*" (name="android:[^"]*")#\1 \2#g' {} +
    find $d/res -name '*.xml' -path '*layout*' -exec sed -i 's#"@id/#"@+id/#g' {} +
    S="$S -S $d/res"; PK="$PK:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)"
  fi
  [ -f $d/classes.jar ] && (cd $T/classes && unzip -qo ../aarx/$n/classes.jar -x 'META-INF/*' 2>/dev/null; unzip -qo ../aarx/$n/classes.jar 'META-INF/*.kotlin_module' 2>/dev/null || true)
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $S -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r -F $T/resources.ap_ \
  --extra-packages com.melvovio.isubway:app:com.melvovio.notifications$PK
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.melvovio.isubway.mexico
android_merged_assets=$PWD/src/main/assets
P
