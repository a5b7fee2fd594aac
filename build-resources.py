#!/usr/bin/env python3
"""Build step run by Maven (generate-sources): unpacks the AARs that maven-dependency-plugin copied
to target/aars, puts their classes into target/classes, and links the app's and the libraries'
resources with Debian's aapt into the R classes and target/resources.ap_ that Robolectric reads."""
import os, re, subprocess, zipfile

BASE = os.path.dirname(os.path.abspath(__file__))
TARGET = os.path.join(BASE, 'target')
CLASSES = os.path.join(TARGET, 'classes')
UNPACKED = os.path.join(TARGET, 'aar')

res_dirs, packages = [os.path.join(BASE, 'src/main/res')], []
for name in sorted(os.listdir(os.path.join(TARGET, 'aars'))):
    out = os.path.join(UNPACKED, name[:-4])
    if not os.path.isdir(out):
        with zipfile.ZipFile(os.path.join(TARGET, 'aars', name)) as aar:
            aar.extractall(out)
        libs = os.path.join(out, 'libs')
        jars = ['classes.jar'] + (['libs/' + j for j in os.listdir(libs)] if os.path.isdir(libs) else [])
        for jar in jars:
            if jar.endswith('.jar') and os.path.isfile(os.path.join(out, jar)):
                with zipfile.ZipFile(os.path.join(out, jar)) as classes:
                    classes.extractall(CLASSES)
        values = os.path.join(out, 'res')
        for folder, _, files in os.walk(values):
            for file in files:
                if folder.rsplit(os.sep, 1)[-1].startswith('values') and file.endswith('.xml'):
                    path = os.path.join(folder, file)
                    text = open(path, encoding='utf-8').read()
                    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
                    text = text.replace('<attr name="android:lStar"/>', '')
                    open(path, 'w', encoding='utf-8').write(text)
    manifest = open(os.path.join(out, 'AndroidManifest.xml'), encoding='utf-8').read()
    if os.path.isdir(os.path.join(out, 'res')) and os.listdir(os.path.join(out, 'res')):
        res_dirs.append(os.path.join(out, 'res'))
        packages.append(re.search(r'package="([^"]+)"', manifest).group(1))

r_dir = os.path.join(TARGET, 'generated-sources/r')
os.makedirs(r_dir, exist_ok=True)
command = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--non-constant-id',
           '-M', os.path.join(BASE, 'src/main/AndroidManifest.xml'),
           '-I', '/usr/share/android-framework-res/framework-res.apk',
           '-J', r_dir, '-F', os.path.join(TARGET, 'resources.ap_'),
           '--extra-packages', ':'.join(sorted(set(packages)))]
for res in res_dirs:
    command += ['-S', res]
subprocess.run(command, check=True)

config = os.path.join(TARGET, 'test-classes/com/android/tools')
os.makedirs(config, exist_ok=True)
os.makedirs(os.path.join(TARGET, 'assets'), exist_ok=True)
with open(os.path.join(config, 'test_config.properties'), 'w') as properties:
    properties.write('android_resource_apk=%s\n' % os.path.join(TARGET, 'resources.ap_'))
    properties.write('android_merged_manifest=%s\n' % os.path.join(BASE, 'src/main/AndroidManifest.xml'))
    properties.write('android_merged_assets=%s\n' % os.path.join(TARGET, 'assets'))
    properties.write('android_custom_package=com.syrivan.app\n')
