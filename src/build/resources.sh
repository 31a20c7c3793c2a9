#!/usr/bin/env bash
# Builds the app's resource table with aapt2: every resource keeps the id that the given R.java holds
# (a stable-ids file made from it), and PullToRefresh's R class is written into its own package.
set -euo pipefail
out=target
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p $out/aapt $out/generated-sources/aapt $out/pulltorefresh $out/monitor
# the PullToRefresh apklib (src/, res/) and the classes of androidx.test:monitor's AAR
(cd $out/pulltorefresh && jar xf ../libs/library-2.1.1.apklib)
(cd $out/monitor && jar xf ../libs/monitor-1.8.0.aar classes.jar)
# stable ids: one line a resource of R.java, styleable left out
awk '/public static final class/ { type = $5 }
	type != "styleable" && /public static final int/ {
		v = $7; sub(";", "", v);
		printf "com.zenlelin.opp.youjie:%s/%s = 0x%08x\n", type, $5, v }' \
	src/main/java/com/zenlelin/opp/youjie/R.java > $out/aapt/stable-ids.txt
rm -f $out/aapt/*.flat.zip
aapt2 compile --dir target/pulltorefresh/res -o $out/aapt/ptr.flat.zip
aapt2 compile --dir src/main/res -o $out/aapt/app.flat.zip
aapt2 link -I $framework --manifest src/main/AndroidManifest.xml --auto-add-overlay \
	--stable-ids $out/aapt/stable-ids.txt -o $out/youjie.ap_ \
	--java $out/generated-sources/aapt --custom-package com.handmark.pulltorefresh.library \
	$out/aapt/ptr.flat.zip -R $out/aapt/app.flat.zip
