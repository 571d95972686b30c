#!/usr/bin/env python3
"""Rewrites an unpacked library res/ folder in place so that Debian's aapt (Android 10's) reads it.

Current AndroidX and Material res use a few constructs that aapt 1 predates:
  <id name=".."/> items, <macro> values, percentage dimens, format= on android: attrs inside a
  styleable, android:lStar (API 31), forward @id/ references outside values/, and -v30+ folders
  that lean on API 31+ framework resources. Each is rewritten to its older equivalent or dropped.
Usage: aar-res-compat.py RES_DIR
       aar-res-compat.py --restore-lstar R_JAVA  (puts android:lStar, 0x0101064f, back into the generated
       R.styleable.ColorStateListItem, in id order, with its ColorStateListItem_android_lStar index)
"""
import os, re, shutil, sys

LSTAR = 0x0101064f
if sys.argv[1] == '--restore-lstar':
    r = open(sys.argv[2], encoding='utf-8').read()
    m = re.search(r'(public static final int\[\] ColorStateListItem = \{)([^}]*)(\};)', r)
    if m and 'ColorStateListItem_android_lStar' not in r:
        ids = [int(x, 16) for x in re.findall(r'0x[0-9a-fA-F]+', m.group(2))]
        ordered = sorted(ids + [LSTAR])
        pos = ordered.index(LSTAR)
        r = r[:m.start(2)] + ' ' + ', '.join('0x%08x' % i for i in ordered) + ' ' + r[m.end(2):]
        r = re.sub(r'public static final int ColorStateListItem_(\w+) = (\d+);',
                   lambda n: 'public static final int ColorStateListItem_%s = %d;' % (n.group(1), int(n.group(2)) + (int(n.group(2)) >= pos)), r)
        r = r.replace('public static final int ColorStateListItem_alpha',
                      'public static final int ColorStateListItem_android_lStar = %d;\n        public static final int ColorStateListItem_alpha' % pos, 1)
        open(sys.argv[2], 'w', encoding='utf-8').write(r)
    sys.exit(0)

res = sys.argv[1]
for d in os.listdir(res):
    m = re.search(r'-v(\d+)', d)
    if m and int(m.group(1)) >= 30:
        shutil.rmtree(os.path.join(res, d))

macros = {}
for d in sorted(os.listdir(res)):
    if not d.startswith('values'):
        continue
    for f in os.listdir(os.path.join(res, d)):
        for m in re.finditer(r'<macro name="([^"]+)">([^<]*)</macro>', open(os.path.join(res, d, f), encoding='utf-8').read()):
            macros[m.group(1)] = m.group(2).strip()


def styleable(m):
    body = re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]*"', r'\1', m.group(0))
    body = re.sub(r'<attr format="[^"]*" (name="android:[^"]+")', r'<attr \1', body)
    return re.sub(r'\s*<attr name="android:lStar"\s*/>', '', body)


for d in os.listdir(res):
    for f in os.listdir(os.path.join(res, d)):
        p = os.path.join(res, d, f)
        if not f.endswith('.xml'):
            continue
        s = orig = open(p, encoding='utf-8').read()
        s = re.sub(r'@macro/([\w.]+)', lambda m: macros.get(m.group(1), m.group(0)), s)
        s = re.sub(r'\s*android:lStar="[^"]*"', '', s)
        if d.startswith('values'):
            s = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', s)
            s = re.sub(r'<macro name="[^"]+">[^<]*</macro>', '', s)
            s = re.sub(r'<dimen name="([^"]+)">(-?[\d.]+)%</dimen>',
                       lambda m: f'<item name="{m.group(1)}" type="dimen" format="float">{float(m.group(2)) / 100}</item>', s)
            s = re.sub(r'<declare-styleable.*?</declare-styleable>', styleable, s, flags=re.S)
        else:
            s = re.sub(r'"@id/', '"@+id/', s)
        if s != orig:
            open(p, 'w', encoding='utf-8').write(s)
