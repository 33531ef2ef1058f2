#!/usr/bin/env python3
"""Drops the resource folders for API 30 and later, and rewrites an AAR's values XML into the forms Debian's aapt 1 reads: <id name="x"/> becomes
<item type="id" name="x"/>, a fraction <dimen> an <item>, <macro> definitions are inlined where @macro/ names them, a framework attr loses a format given again, layouts name ids in the @+id form, and an attr
named twice in one declare-styleable is kept once."""
import glob, re, shutil, sys

res = sys.argv[1]
# Debian's framework-res.apk is API 29: resources for API 30 and later name framework values it
# lacks, so those folders are dropped and the older variants serve.
for d in glob.glob(res + '/*-v*'):
    m = re.search(r'-v(\d+)$', d)
    if m and int(m.group(1)) >= 30:
        shutil.rmtree(d)
files = glob.glob(res + '/values*/*.xml')
macros = {}
for f in files:
    for name, value in re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', open(f, encoding='utf-8').read()):
        macros[name] = value.strip()

def dedupe(match):
    seen, out = set(), []
    for line in match.group(0).split('\n'):
        m = re.search(r'<attr name="([^"]+)"', line)
        if m and line.strip().endswith('/>'):
            if m.group(1) in seen:
                continue
            seen.add(m.group(1))
        out.append(line)
    return '\n'.join(out)

for f in glob.glob(res + '/*/*.xml'):
    s = open(f, encoding='utf-8').read()
    t = re.sub(r'<id name="([^"]+)"\s*(/>|>\s*</id>)', r'<item type="id" name="\1"/>', s)
    t = re.sub(r'<dimen name="([^"]+)">([0-9.]+%)</dimen>', r'<item name="\1" type="dimen">\2</item>', t)
    t = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', '', t)
    for _ in range(3):
        t = re.sub(r'@macro/([A-Za-z0-9_.]+)', lambda m: macros.get(m.group(1), m.group(0)), t)
    # A framework attr can't be given a format again inside a styleable.
    t = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"', r'<attr name="\1"', t)
    t = re.sub(r'<attr name="(android:[^"]+)" format="[^"]*"', r'<attr name="\1"', t)
    if '/layout' in f:
        # aapt 1 takes an id named before its @+id only in the @+id form.
        t = re.sub(r'"@id/', '"@+id/', t)
    t = re.sub(r'<declare-styleable[^>]*>.*?</declare-styleable>', dedupe, t, flags=re.S)
    if t != s:
        open(f, 'w', encoding='utf-8').write(t)
