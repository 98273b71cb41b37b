#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml and ids.xml so that aapt gives every resource that res/
defines the id the committed R.java holds. Run from the repository root after changing res/."""
import glob, os, re, sys

RES = "src/main/res"
r = {}
for m in re.finditer(r"static final class (\w+) \{(.*?)\n    \}", open("src/main/java/com/nordatia/hbj/R.java").read(), re.S):
    r[m.group(1)] = dict(re.findall(r"int (\w+) = (-?\d+);", m.group(2)))

defined, ids = set(), set()
for path in glob.glob(RES + "/*/*"):
    folder, name = path.split("/")[-2:]
    kind = folder.split("-")[0]
    text = open(path, encoding="utf-8", errors="ignore").read() if path.endswith(".xml") else ""
    ids.update(re.findall(r"@\+?id/(\w+)", text))
    if kind != "values":
        defined.add((kind, name.split(".")[0]))
    elif name not in ("public.xml", "ids.xml"):
        for tag, attrs in re.findall(r"<([\w-]+)(\s[^>]*?)/?>", text):
            n = re.search(r'\bname="([^"]+)"', attrs)
            if not n or tag in ("declare-styleable", "enum", "flag", "public"):
                continue
            t = re.search(r'\btype="(\w+)"', attrs)
            kind = t.group(1) if tag == "item" and t else {"string-array": "array", "integer-array": "array"}.get(tag, tag)
            if kind in ("string", "color", "dimen", "array", "style", "bool", "integer", "attr", "plurals", "id"):
                defined.add((kind, n.group(1)))
defined |= {("id", i) for i in ids}

lines, missing = [], []
for kind, name in sorted(defined):
    value = r.get(kind, {}).get(name.replace(".", "_"))
    if value is None:
        missing.append(kind + "/" + name)
    else:
        lines.append('    <public type="%s" name="%s" id="0x%08x" />' % (kind, name, int(value) & 0xffffffff))
head = '<?xml version="1.0" encoding="utf-8"?>\n<resources>\n'
open(RES + "/values/public.xml", "w").write(head + "\n".join(lines) + "\n</resources>\n")
open(RES + "/values/ids.xml", "w").write(head + "".join(
    '    <item type="id" name="%s" />\n' % i for i in sorted(ids) if i in r["id"]) + "</resources>\n")
if missing:
    print("not in R.java (left unpinned: the code cannot name them):", " ".join(missing), file=sys.stderr)
