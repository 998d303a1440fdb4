#!/bin/sh
# Unpacks the AARs' classes onto the class paths and links the resources with aapt2,
# their ids fixed from the tracked R.java (nothing generates R).
set -e
T=target
mkdir -p $T/classes $T/test-classes $T/aar-jars
for aar in $T/aar/*.aar; do
    name=$(basename "$aar" .aar)
    unzip -o -q "$aar" classes.jar -d "$T/aar-jars/$name" 2>/dev/null || continue
    case "$name" in
        androidx.test.*) dest=$T/test-classes ;;
        *) dest=$T/classes ;;
    esac
    unzip -o -q "$T/aar-jars/$name/classes.jar" -d "$dest"
done

styles=$(grep -rhoE '<style name="[^"]+"' src/main/res | sed 's/.*name="//;s/"$//')
awk -v styles="$styles" '
BEGIN { n = split(styles, s, "\n"); for (i = 1; i <= n; i++) { k = s[i]; gsub(/\./, "_", k); dotted[k] = s[i] } }
/static final class/ { type = $5 }
type != "styleable" && /static final int [A-Za-z0-9_]+ = [0-9]+;/ {
    name = $5; value = $7; sub(/;/, "", value)
    if (type == "style" && (name in dotted)) name = dotted[name]
    printf "cn.talletec.attendance:%s/%s = 0x%08x\n", type, name, value
}' src/main/java/cn/talletec/attendance/R.java > $T/stable-ids.txt

rm -f $T/res.zip
aapt2 compile --dir src/main/res -o $T/res.zip
assets=""
[ -d src/main/assets ] && assets="-A src/main/assets"
aapt2 link -o $T/app.ap_ -I /usr/share/android-framework-res/framework-res.apk \
    --manifest src/main/AndroidManifest.xml --stable-ids $T/stable-ids.txt $assets $T/res.zip
