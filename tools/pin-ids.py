#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml and src/main/res/values/ids.xml from the numeric resource ids
that the code holds (app/ids, app/res, app/community/layouts, app/dimens), so that aapt2 gives each
resource the number the code was compiled with.

A view id is always pinned (ids.xml defines it). Any other resource is pinned once it exists: in
src/main/res, or in an AAR (target/R.txt of the last build). Entries already in public.xml stay, so
hand-written pins for literal ids in the code are kept. Run it after adding resources:
    python3 tools/pin-ids.py && mvn compile
"""
import os, re, sys, glob
from xml.sax.saxutils import quoteattr

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
SRC = os.path.join(ROOT, "src/main/java")
RES = os.path.join(ROOT, "src/main/res")
CLASSES = ["app/ids/ViewIds.java", "app/res/DrawableRes.java", "app/res/StringRes.java", "app/dimens/Dimens.java"] + \
          sorted(glob.glob("app/community/layouts/*.java", root_dir=SRC))
TYPES = {0x01: "anim", 0x04: "attr", 0x06: "color", 0x07: "dimen", 0x08: "drawable", 0x09: "font",
         0x0a: "id", 0x0d: "layout", 0x11: "string", 0x12: "style"}
PUBLIC = os.path.join(RES, "values/public.xml")
IDS = os.path.join(RES, "values/ids.xml")

pins = {}   # (type, name) -> value
def pin(t, name, value, where):
    old = pins.get((t, name))
    if old is not None and old != value:
        sys.exit(f"pin-ids: {t}/{name} is {old:#x} and {value:#x} ({where})")
    pins[(t, name)] = value

if os.path.exists(PUBLIC):
    for t, name, v in re.findall(r'<public type="([^"]+)" name="([^"]+)" id="(0x[0-9a-fA-F]+)"', open(PUBLIC).read()):
        pin(t, name, int(v, 16), "public.xml")

for rel in CLASSES:
    text = open(os.path.join(SRC, rel)).read()
    for name, v in re.findall(r'public static final int (\w+)\s*=\s*(\d{10})\s*;', text):
        v = int(v)
        t = TYPES.get((v >> 16) & 0xff)
        if t is None or (v >> 24) != 0x7f:
            sys.exit(f"pin-ids: unknown type for {name}={v} in {rel}")
        pin(t, name, v, rel)
    if rel.endswith("StyleableIds.java"):   # attrs named by <styleable>_<attr> = index into the array
        arrays = {n: [int(x) for x in re.findall(r'\d+', body)]
                  for n, body in re.findall(r'public static final int\[\] (\w+) = \{([^}]*)\}', text)}
        for name, idx in re.findall(r'public static final int (\w+) = (\d+);', text):
            for arr in sorted(arrays, key=len, reverse=True):
                if name.startswith(arr + "_") and not name[len(arr) + 1:].startswith("android_"):
                    v = arrays[arr][int(idx)]
                    if (v >> 24) == 0x7f:
                        pin("attr", name[len(arr) + 1:], v, rel)
                    break

values = {}
for (t, name), v in pins.items():
    if v in values and values[v] != (t, name):
        sys.exit(f"pin-ids: {v:#x} is both {values[v]} and {(t, name)}")
    values[v] = (t, name)

# which resources exist
exists = set()
rtxt = os.path.join(ROOT, "target/R.txt")
if os.path.exists(rtxt):
    for line in open(rtxt):
        f = line.split()
        if len(f) >= 3 and f[0] == "int":
            exists.add((f[1], f[2]))
for path in glob.glob(os.path.join(RES, "*/*")):
    d = os.path.basename(os.path.dirname(path)).split("-")[0]
    base = os.path.basename(path).split(".")[0]
    if d != "values":
        exists.add((d if d != "mipmap" else "mipmap", base))
    if path.endswith(".xml"):
        text = open(path, encoding="utf-8").read()
        if d == "values" and not path.endswith(("public.xml", "ids.xml")):
            for tag, name in re.findall(r'<(string|color|dimen|style|attr|bool|integer|array|string-array|integer-array|plurals|item)\b[^>]*\bname="([^"]+)"', text):
                t = {"string-array": "array", "integer-array": "array"}.get(tag, tag)
                if tag == "item":
                    m = re.search(r'<item\b[^>]*\bname="%s"[^>]*\btype="(\w+)"' % re.escape(name), text)
                    t = m.group(1) if m else None
                if t:
                    exists.add((t, name.replace(".", "_")))
        for name in re.findall(r'@\+id/([\w.]+)', text):
            exists.add(("id", name))

view_ids = sorted(n for (t, n) in pins if t == "id")
chosen = sorted(((t, n), v) for (t, n), v in pins.items() if t == "id" or (t, n) in exists)
with open(PUBLIC, "w") as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<!-- Written by tools/pin-ids.py: the ids that the code holds as numbers. -->\n<resources>\n')
    for (t, n), v in sorted(chosen, key=lambda e: e[1]):
        out.write(f'  <public type="{t}" name="{n}" id="{v:#010x}"/>\n')
    out.write('</resources>\n')
with open(IDS, "w") as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<!-- Written by tools/pin-ids.py: the view ids that the code holds as numbers. -->\n<resources>\n')
    for n in view_ids:
        out.write(f'  <item type="id" name="{n}"/>\n')
    out.write('</resources>\n')
missing = sorted(f"{t}/{n}" for (t, n) in pins if t != "id" and (t, n) not in exists)
print(f"pin-ids: {len(chosen)} pinned, {len(missing)} not yet defined")
