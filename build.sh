#!/bin/sh
# Run by Maven before compiling: fetches the AARs of android-libs.txt, unpacks their classes into
# target/classes, links all resources with aapt2 into R and target/resources.ap_, and tells
# Robolectric where the manifest and resources are.
set -e
T=$PWD/target L=$PWD/target/libs
mkdir -p $T/classes $T/gen $T/test-classes/com/android/tools $L
if [ ! -f $L/done ]; then
  { echo '<project><modelVersion>4.0.0</modelVersion><groupId>libs</groupId><artifactId>libs</artifactId><version>1</version><dependencies>'
    while IFS=: read g a v t; do
      echo "<dependency><groupId>$g</groupId><artifactId>$a</artifactId><version>$v</version><type>$t</type><exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>"
    done < android-libs.txt
    echo '</dependencies></project>'; } > $L/pom.xml
  mvn -q -f $L/pom.xml org.apache.maven.plugins:maven-dependency-plugin:3.6.1:copy-dependencies -DoutputDirectory=$L
  cd $L
  for f in *.aar; do unzip -qo $f -d ${f%.aar}; done
  for j in *.jar */classes.jar; do unzip -qo $j -d $T/classes; done
  for d in */res; do
    [ -n "$(ls $d)" ] || continue
    aapt2 compile --dir $d -o ${d%/res}.zip
    sed -n 's/.*package="\([^"]*\)".*/\1/p' ${d%/res}/AndroidManifest.xml >> packages
  done
  touch done
  cd - > /dev/null
fi
aapt2 compile --dir src/main/res -o $T/app.zip
aapt2 link -o $T/resources.ap_ -I /usr/share/android-framework-res/framework-res.apk \
  --manifest src/main/AndroidManifest.xml $(for z in $L/*.zip; do echo -R $z; done) $T/app.zip \
  --auto-add-overlay --java $T/gen --extra-packages $(paste -sd: $L/packages)
javac -nowarn -d $T/classes $(find $T/gen -name R.java)
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.video.slowmo\n' \
  $PWD/src/main/AndroidManifest.xml $T/resources.ap_ > $T/test-classes/com/android/tools/test_config.properties
