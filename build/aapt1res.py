#!/usr/bin/env python3
"""Rewrites the aapt2-only spellings in an AAR's res folder that Debian's aapt v1 rejects."""
import os
import re
import sys

res = sys.argv[1]
macros = {}
values = []
for folder in sorted(os.listdir(res)):
    for name in os.listdir(os.path.join(res, folder)):
        if name.endswith(".xml"):
            path = os.path.join(res, folder, name)
            if folder.startswith("values"):
                text = open(path, encoding="utf-8").read()
                for m in re.finditer(r'<macro name="([^"]+)">([^<]*)</macro>', text):
                    macros[m.group(1)] = m.group(2).strip()
                values.append(path)
            else:
                values.append(path)

for path in values:
    text = open(path, encoding="utf-8").read()
    new = text
    if "/values" in path:
        new = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', new)
        new = re.sub(r'<id name="([^"]+)">\s*</id>', r'<item type="id" name="\1"/>', new)
        new = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"\s*/>', r'<attr name="\1"/>', new)
        new = re.sub(r'<attr name="(android:[^"]+)" format="[^"]*"\s*/>', r'<attr name="\1"/>', new)
        new = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>',
                     r'<item name="\1" type="dimen" format="fraction">\2</item>', new)
        new = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', "", new)
    else:
        new = new.replace('"@id/', '"@+id/')
    for name, value in macros.items():
        new = new.replace("@macro/" + name, value)
    if new != text:
        open(path, "w", encoding="utf-8").write(new)
