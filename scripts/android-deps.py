#!/usr/bin/env python3
"""Flattens the dependency graph of the Android libraries (AARs and the jars they bring) for Maven.

Maven can't take these graphs as published: Material's and some AndroidX POMs name AARs without
<type>aar</type>, and AndroidX POMs pin siblings with exact ranges while Maven takes the nearest
version. This walks the POMs from the roots given in pom.xml (between the android-roots markers),
keeps the highest version of each artifact, looks up whether each is an aar or a jar, and rewrites the
block between the android-deps markers in pom.xml: one dependency each, with its own edges excluded.
Artifacts that pom.xml manages itself (Kotlin, kotlinx) are left to it.
Usage: python3 scripts/android-deps.py   (then review the change to pom.xml)
"""
import os, re, subprocess, sys

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
POM = os.path.join(ROOT, 'pom.xml')
REPO = os.path.expanduser('~/.m2/repository')
SKIP = re.compile(r'^(org\.jetbrains\.kotlin:|org\.jetbrains\.kotlinx:kotlinx-(coroutines|serialization)|org\.jetbrains:annotations$)')


def vkey(v):
    return [(0, int(p)) if p.isdigit() else (-1, p) for p in re.split(r'[.\-]', v)]


def path(g, a, v, ext):
    return os.path.join(REPO, g.replace('.', '/'), a, v, f'{a}-{v}.{ext}')


def fetch(g, a, v, ext):
    p = path(g, a, v, ext)
    if not os.path.exists(p):
        subprocess.run(['mvn', '-q', '-B', 'dependency:get', '-Dtransitive=false',
                        f'-Dartifact={g}:{a}:{v}:{ext}'], cwd='/tmp', capture_output=True)
    return p if os.path.exists(p) else None


def has_classes(jar):
    import zipfile
    return any(n.endswith('.class') for n in zipfile.ZipFile(jar).namelist())


def deps_of(g, a, v):
    p = fetch(g, a, v, 'pom')
    if not p:
        print(f'left out, not served: {g}:{a}:{v}', file=sys.stderr)
        return None
    text = re.sub(r'<dependencyManagement>.*?</dependencyManagement>', '', open(p).read(), flags=re.S)
    out = []
    for d in re.findall(r'<dependency>(.*?)</dependency>', text, re.S):
        f = {k: (re.search(f'<{k}>(.*?)</{k}>', d) or [None, None])[1] for k in
             ('groupId', 'artifactId', 'version', 'scope', 'optional')}
        if f['scope'] in ('test', 'provided', 'system', 'import') or f['optional'] == 'true':
            continue
        ver = (f['version'] or '').strip('[]')
        if '${' in ver or not ver:
            continue
        out.append((f['groupId'], f['artifactId'], ver))
    return out


def main():
    pom = open(POM).read()
    outside = re.sub(r'<!-- android-deps begin -->.*?<!-- android-deps end -->', '', pom, flags=re.S)
    declared = set(re.findall(r'<groupId>([^<]+)</groupId>\s*<artifactId>([^<]+)</artifactId>', outside))
    roots = re.findall(r'<!-- android-root (\S+):(\S+):(\S+) -->', pom)
    chosen = {}
    queue = list(roots)
    while queue:
        g, a, v = queue.pop()
        if SKIP.match(f'{g}:{a}') or (g, a) in declared:
            continue
        old = chosen.get((g, a))
        if old and vkey(old) >= vkey(v):
            continue
        found = deps_of(g, a, v)
        if found is not None:
            chosen[(g, a)] = v
            queue.extend(found)
    lines = []
    for (g, a), v in sorted(chosen.items()):
        ext = 'aar' if fetch(g, a, v, 'aar') else ('jar' if fetch(g, a, v, 'jar') else None)
        if not ext or (ext == 'jar' and not has_classes(path(g, a, v, 'jar'))):
            continue  # a pom-only or Kotlin-metadata-only module: its dependencies are listed themselves
        typ = '<type>aar</type>' if ext == 'aar' else ''
        lines.append(f'    <dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version>{typ}'
                     '<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>')
    block = '\n'.join(lines)
    pom = re.sub(r'(<!-- android-deps begin -->\n).*?(\s*<!-- android-deps end -->)',
                 lambda m: m.group(1) + block + '\n    ' + m.group(2).lstrip(), pom, flags=re.S)
    open(POM, 'w').write(pom)
    print(f'{len(lines)} dependencies written')


main()
