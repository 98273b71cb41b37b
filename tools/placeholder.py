#!/usr/bin/env python3
"""Writes a plain placeholder PNG for missing art: one solid shape in one colour.
usage: placeholder.py OUT.png RRGGBB [rect|circle|round] [WIDTH HEIGHT]"""
import struct, sys, zlib

def png(path, rgb, shape="rect", w=48, h=48):
    r, g, b = (int(rgb[i:i + 2], 16) for i in (0, 2, 4))
    rows = []
    for y in range(h):
        row = bytearray([0])
        for x in range(w):
            dx, dy = (x + 0.5 - w / 2) / (w / 2), (y + 0.5 - h / 2) / (h / 2)
            inside = shape == "rect" or (shape == "circle" and dx * dx + dy * dy <= 1) \
                or (shape == "round" and max(abs(dx), abs(dy)) <= 0.8 or dx * dx + dy * dy <= 0.9)
            row += bytes([r, g, b, 255]) if inside else bytes(4)
        rows.append(bytes(row))
    def chunk(t, d):
        return struct.pack(">I", len(d)) + t + d + struct.pack(">I", zlib.crc32(t + d) & 0xffffffff)
    data = b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 6, 0, 0, 0)) \
        + chunk(b"IDAT", zlib.compress(b"".join(rows), 9)) + chunk(b"IEND", b"")
    open(path, "wb").write(data)

if __name__ == "__main__":
    a = sys.argv[1:]
    png(a[0], a[1], a[2] if len(a) > 2 else "rect", *(int(v) for v in a[3:5]))
