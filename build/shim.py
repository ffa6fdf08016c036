#!/usr/bin/env python3
"""Writes a small resource package named android that declares the public framework resources of
the android-all jar that Debian's API 29 framework-res.apk lacks, each pinned to its real id."""
import os
import re
import subprocess
import sys

android_all, framework, out = sys.argv[1:4]
dump = subprocess.run(["aapt", "dump", "resources", framework], capture_output=True, text=True).stdout
known = set(re.findall(r"android:(\w+/[\w.]+):", dump))
types = {"attr": "<attr name=\"%s\"/>", "color": "<color name=\"%s\">#00000000</color>",
         "dimen": "<dimen name=\"%s\">0dp</dimen>", "string": "<string name=\"%s\"></string>",
         "integer": "<integer name=\"%s\">0</integer>", "bool": "<bool name=\"%s\">false</bool>",
         "id": "<item type=\"id\" name=\"%s\"/>", "drawable": "<drawable name=\"%s\">#00000000</drawable>"}
javap = subprocess.run(["javap", "-constants", "-classpath", android_all] + ["android.R$" + t for t in types],
                       capture_output=True, text=True).stdout
entries = []
kind = None
for line in javap.splitlines():
    m = re.match(r".*class android\.R\$(\w+)", line)
    if m:
        kind = m.group(1)
        continue
    m = re.match(r"\s*public static final int (\w+) = (-?\d+);", line)
    if m and kind and "%s/%s" % (kind, m.group(1)) not in known:
        entries.append((kind, m.group(1), int(m.group(2)) & 0xffffffff))
os.makedirs(os.path.join(out, "res", "values"), exist_ok=True)
with open(os.path.join(out, "AndroidManifest.xml"), "w") as f:
    f.write('<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>\n')
with open(os.path.join(out, "res", "values", "values.xml"), "w") as f:
    f.write("<resources>\n")
    for kind, name, rid in entries:
        f.write("    " + types[kind] % name + "\n")
        f.write('    <public type="%s" name="%s" id="0x%08x"/>\n' % (kind, name, rid))
    f.write("</resources>\n")
