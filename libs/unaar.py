#!/usr/bin/env python3
"""Unpacks the AARs that maven-dependency-plugin copied to TARGET/aar-files.

classes.jar and libs/*.jar go to TARGET/classes (the module's output, which the app module gets
on its class paths). res/, assets/, R.txt and AndroidManifest.xml go to TARGET/aar/<name>/, with
the values Debian's aapt rejects rewritten in these copies:
  <id name="x"/>                                  -> <item type="id" name="x"/>
  <attr name="android:x" format="..."/> (styleable) -> <attr name="android:x"/>
Usage: unaar.py TARGET
"""
import io, os, re, shutil, sys, zipfile

target = sys.argv[1]
classes = os.path.join(target, "classes")
out = os.path.join(target, "aar")
shutil.rmtree(out, ignore_errors=True)
os.makedirs(classes, exist_ok=True)


def unpack_jar(data):
    with zipfile.ZipFile(io.BytesIO(data)) as jar:
        for entry in jar.infolist():
            name = entry.filename
            if entry.is_dir() or name == "META-INF/MANIFEST.MF" or re.match(r"META-INF/[^/]+\.(SF|RSA|DSA)$", name):
                continue
            jar.extract(entry, classes)


def fix_values(text):
    text = re.sub(r"<id\s+name=", '<item type="id" name=', text)
    return re.sub(r'<attr\s[^>]*name="android:[^>]*>',
                  lambda m: re.sub(r'\s+format="[^"]*"', "", m.group(0)), text)


aars = os.path.join(target, "aar-files")
for file in sorted(os.listdir(aars)) if os.path.isdir(aars) else []:
    if not file.endswith(".aar"):
        continue
    dest = os.path.join(out, file[:-4])
    with zipfile.ZipFile(os.path.join(aars, file)) as aar:
        for entry in aar.infolist():
            name = entry.filename
            if entry.is_dir():
                continue
            if name == "classes.jar" or (name.startswith("libs/") and name.endswith(".jar")):
                unpack_jar(aar.read(entry))
            elif name.startswith(("res/", "assets/")) or name in ("R.txt", "AndroidManifest.xml"):
                path = aar.extract(entry, dest)
                if re.match(r"res/values[^/]*/[^/]+\.xml$", name):
                    with open(path, encoding="utf-8") as f:
                        text = f.read()
                    fixed = fix_values(text)
                    if fixed != text:
                        with open(path, "w", encoding="utf-8") as f:
                            f.write(fixed)
