#!/usr/bin/env bash
# Puts the androidx/Play libraries listed in deps.txt (fetched flat, without their POMs' transitive
# ranges) into target/classes and target/test-classes, and links all resources with aapt2.
set -eu
T=target; A=$T/aar; mkdir -p $A $T/classes $T/test-classes
if [ ! -f $A/done ]; then
  { echo '<project><modelVersion>4.0.0</modelVersion><groupId>x</groupId><artifactId>x</artifactId><version>1</version><dependencies>'
    while read -r g v t d as; do for a in $as; do
      echo "<dependency><groupId>$g</groupId><artifactId>$a</artifactId><version>$v</version><type>$t</type><exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>"
    done; done < deps.txt
    echo '</dependencies></project>'; } > $A/pom.xml
  mvn -q -B -f $A/pom.xml dependency:copy-dependencies -DoutputDirectory=. -Dmdep.prependGroupId=true
  while read -r g v t d as; do for a in $as; do
    f=$A/$g.$a-$v.$t; x=$A/$g.$a; rm -rf $x; mkdir -p $x
    if [ $t = jar ]; then unzip -oq $f -d $T/$d; continue; fi
    unzip -oq $f -d $x
    for j in $x/classes.jar $x/libs/*.jar; do if [ -f $j ]; then unzip -oq $j -d $T/$d; fi; done
    if [ -d $x/res ] && [ -n "$(ls $x/res)" ]; then
      grep -rl lStar $x/res | xargs -r sed -i '/lStar/d'
      aapt2 compile --dir $x/res -o $x/res.zip
    fi
  done; done < deps.txt
  touch $A/done
fi
rm -rf $T/gen; mkdir -p $T/gen
aapt2 compile --dir src/main/res -o $T/app-res.zip
pk=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $A/*/AndroidManifest.xml | sort -u | paste -sd:)
aapt2 link -I /usr/share/android-framework-res/framework-res.apk --manifest src/main/AndroidManifest.xml \
  --auto-add-overlay $(printf -- '-R %s ' $A/*/res.zip) -R $T/app-res.zip --java $T/gen \
  --extra-packages "$pk" -o $T/resources.ap_
javac -nowarn -d $T/classes $(find $T/gen -name R.java ! -path '*/com/lordavan/resume/*')
