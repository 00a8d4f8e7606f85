#!/usr/bin/env python3
"""Build helper, run from the checkout's root after `mvn -q generate-sources` (it makes R). Compiles every first-commit
source (001, 002), stubs/ and the generated R with javac, drops the files that fail, and repeats until
the rest compiles. Prints the files that stay out, one a line, to FILE (default: /tmp/excluded-<dir>.txt),
and the count. With --pom it also writes that list into pom.xml's <excludes>."""
import subprocess, re, os, sys, tempfile
root = os.getcwd()
tag = os.path.basename(root)
cpfile = f'/tmp/cp-{tag}.txt'
subprocess.run(['mvn', '-q', '-B', 'dependency:build-classpath', '-Dmdep.includeScope=compile',
                f'-Dmdep.outputFile={cpfile}'], check=True)
cp = open(cpfile).read().strip()
extra = [l for l in os.popen('ls target/aar/*/classes.jar 2>/dev/null').read().split() if 'monitor' not in l]
cp = ':'.join([cp] + extra)
files = []
for d in ['001_prirono/src/main/java', '002_inapppurchase/src/main/java', 'stubs', 'target/generated-sources/r']:
    for dp, dn, fn in os.walk(os.path.join(root, d)):
        for f in fn:
            if f.endswith('.java'):
                files.append(os.path.relpath(os.path.join(dp, f), root))
out = tempfile.mkdtemp()
excluded = set()
while True:
    inc = [f for f in files if f not in excluded]
    lst = os.path.join(out, 'srcs.txt')
    open(lst, 'w').write('\n'.join(inc))
    r = subprocess.run(['javac', '-nowarn', '-Xmaxerrs', '100000', '-proc:none', '--release', '17', '-encoding', 'UTF-8',
                        '-cp', cp, '-d', out, '@' + lst], capture_output=True, text=True)
    bad = set(m.group(1) for m in re.finditer(r'^(\S+\.java):\d+: error', r.stderr, re.M))
    if not bad:
        break
    excluded |= bad
ex = sorted(f for f in excluded if f.split('/')[0] in ('001_prirono', '002_inapppurchase'))
other = sorted(f for f in excluded if f not in ex)
dest = next((a for a in sys.argv[1:] if not a.startswith('--')), f'/tmp/excluded-{tag}.txt')
open(dest, 'w').write('\n'.join(ex) + '\n')
print(len(files) - len(excluded), 'compile;', len(ex), 'first-commit files out ->', dest)
if other:
    print('these non-first-commit files do not compile:', *other, sep='\n  ')
if '--pom' in sys.argv:
    pom = open('pom.xml').read()
    block = '\n'.join('            <exclude>%s</exclude>' % f.split('src/main/java/', 1)[1] for f in ex)
    pom = re.sub(r'(<excludes>\n)(.*?)(\n\s*</excludes>)', lambda m: m.group(1) + block + m.group(3), pom, flags=re.S)
    open('pom.xml', 'w').write(pom)
    print('pom.xml excludes rewritten')
