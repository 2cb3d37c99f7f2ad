#!/bin/sh
# Unpacks the AAR dependencies (copied to target/aar by maven-dependency-plugin) into target/classes
# and links the app's resources with theirs through Debian's aapt: R classes go to
# target/generated-sources/r, the resource package (read by Robolectric) to target/resources.ap_.
set -e
T=target
rm -rf $T/aar-x $T/generated-sources/r
mkdir -p $T/aar-x $T/classes $T/generated-sources/r
S="-S src/main/res"
P=""
for a in $T/aar/*.aar; do
    d=$T/aar-x/$(basename "$a" .aar)
    unzip -q -o "$a" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d $T/classes
    for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d $T/classes; done
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
        S="$S -S $d/res"
        if [ -s "$d/R.txt" ]; then
            p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
            P="$P${P:+:}$p"
        fi
    fi
done
# support 28 and androidx.core/coordinatorlayout both declare these attributes: keep the first.
perl -0pi -e 'BEGIN { %seen = () }
    s{<attr((?: format="[^"]*")? name="(fontProviderFetchStrategy|fontProviderFetchTimeout|fontStyle|layout_anchorGravity|layout_insetEdge|layout_dodgeInsetEdges)"(?: format="[^"]*")?)>.*?</attr>}{$seen{$ARGV}{$2} = 1; (grep { $_ ne $ARGV && $seen{$_}{$2} } keys %seen) ? "<attr name=\"$2\"/>" : $&}gse' \
    $T/aar-x/*/res/values/values.xml
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml $S -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$P" \
    -J $T/generated-sources/r -F $T/resources.ap_
