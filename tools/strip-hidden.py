#!/usr/bin/env python3
"""Copies classes out of android-all without some hidden framework methods, for compiling only.

android-all holds the hidden API too: ContextWrapper.getUserId() (int, hidden) and getDeviceId()
(int, API 34) clash with the String getters of the same name that the app's Application declares,
which an SDK's public android.jar doesn't show. The build puts these copies in target/classes for
the compilers and deletes them before the tests run (Robolectric uses android-all's own).
    strip-hidden.py ANDROID_ALL_JAR OUT_DIR CLASS:METHOD:DESCRIPTOR...
"""
import os, struct, sys, zipfile


def strip(data, drop):
    pos = 10
    count = struct.unpack_from(">H", data, 8)[0]
    utf8 = {}
    i = 1
    while i < count:
        tag = data[pos]
        if tag == 1:
            n = struct.unpack_from(">H", data, pos + 1)[0]
            utf8[i] = data[pos + 3:pos + 3 + n].decode("utf-8", "replace")
            pos += 3 + n
        elif tag in (5, 6):
            pos += 9
            i += 1
        elif tag in (7, 8, 16, 19, 20):
            pos += 3
        elif tag == 15:
            pos += 4
        else:
            pos += 5
        i += 1
    pos += 6
    n_if = struct.unpack_from(">H", data, pos)[0]
    pos += 2 + 2 * n_if

    def member_end(p):
        n_attr = struct.unpack_from(">H", data, p + 6)[0]
        p += 8
        for _ in range(n_attr):
            p += 6 + struct.unpack_from(">I", data, p + 2)[0]
        return p

    n_fields = struct.unpack_from(">H", data, pos)[0]
    pos += 2
    for _ in range(n_fields):
        pos = member_end(pos)
    n_methods = struct.unpack_from(">H", data, pos)[0]
    out = bytearray(data[:pos + 2])
    p = pos + 2
    kept = 0
    for _ in range(n_methods):
        end = member_end(p)
        name, desc = struct.unpack_from(">HH", data, p + 2)
        if (utf8[name], utf8[desc]) not in drop:
            out += data[p:end]
            kept += 1
        p = end
    struct.pack_into(">H", out, pos, kept)
    return bytes(out + data[p:])


jar, out_dir = sys.argv[1], sys.argv[2]
wanted = {}
for spec in sys.argv[3:]:
    cls, name, desc = spec.split(":")
    wanted.setdefault(cls, set()).add((name, desc))
with zipfile.ZipFile(jar) as z:
    for cls, drop in wanted.items():
        path = os.path.join(out_dir, cls + ".class")
        os.makedirs(os.path.dirname(path), exist_ok=True)
        with open(path, "wb") as f:
            f.write(strip(z.read(cls + ".class"), drop))
