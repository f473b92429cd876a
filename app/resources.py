#!/usr/bin/env python3
"""The app's resource step (process-resources), about three seconds.

One aapt run links ../src/main/res with the res of every AAR that libs/ unpacked (the app first,
then the libraries, the longer their R.txt the earlier), plus an ids file declaring every id the
R.txt files and the layouts name (aapt 1 rejects forward @id references otherwise). Writes, under
TARGET: assets/ (the app's and the AARs' assets merged), resources.ap_, R.txt, generated-sources/r
(the app's R from aapt, and an R for each library package with the same final ids), and
generated-test-resources/com/android/tools/test_config.properties for Robolectric.
Usage: resources.py TARGET
"""
import os, re, shutil, subprocess, sys

APP_PACKAGE = "com.alvavia.teleport"
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"

root = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
target = os.path.abspath(sys.argv[1])
main = os.path.join(root, "src", "main")
manifest, app_res = os.path.join(main, "AndroidManifest.xml"), os.path.join(main, "res")
aar_root = os.path.join(root, "libs", "target", "aar")
r_dir = os.path.join(target, "generated-sources", "r")
assets = os.path.join(target, "assets")
apk = os.path.join(target, "resources.ap_")


def read(path):
    with open(path, encoding="utf-8") as f:
        return f.read()


libs = [os.path.join(aar_root, d) for d in sorted(os.listdir(aar_root))]
r_txt = {lib: read(os.path.join(lib, "R.txt")).splitlines() if os.path.exists(os.path.join(lib, "R.txt")) else [] for lib in libs}

# Merged assets: the libraries', then the app's over them.
shutil.rmtree(assets, ignore_errors=True)
os.makedirs(assets)
for src in [os.path.join(lib, "assets") for lib in libs] + [os.path.join(main, "assets")]:
    if os.path.isdir(src):
        shutil.copytree(src, assets, dirs_exist_ok=True)

# Every id named anywhere, declared once.
ids = set()
for lines in r_txt.values():
    ids.update(line.split()[2] for line in lines if line.startswith("int id "))
for folder, _, files in os.walk(app_res):
    for file in files:
        if file.endswith(".xml"):
            ids.update(re.findall(r"@\+id/([\w.]+)", read(os.path.join(folder, file))))
ids_res = os.path.join(target, "ids-res")
os.makedirs(os.path.join(ids_res, "values"), exist_ok=True)
with open(os.path.join(ids_res, "values", "ids.xml"), "w", encoding="utf-8") as f:
    f.write("<resources>\n%s</resources>\n" % "".join('  <item type="id" name="%s"/>\n' % i for i in sorted(ids)))

# One aapt run.
res_dirs = [app_res] if os.path.isdir(app_res) else []
res_dirs += sorted((os.path.join(lib, "res") for lib in libs if os.path.isdir(os.path.join(lib, "res"))),
                   key=lambda res: -len(r_txt[os.path.dirname(res)]))
shutil.rmtree(r_dir, ignore_errors=True)
os.makedirs(r_dir)
cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors", "-M", manifest]
for res in res_dirs + [ids_res]:
    cmd += ["-S", res]
cmd += ["-A", assets, "-I", FRAMEWORK, "-J", r_dir, "-F", apk, "--output-text-symbols", target]
subprocess.run(cmd, check=True)

# The libraries' R classes, from their R.txt names and the app's final values.
values = {}
for line in read(os.path.join(target, "R.txt")).splitlines():
    kind, type_, name, value = line.split(" ", 3)
    values[(type_, name)] = (kind, value)
packages = {}
for lib in libs:
    if r_txt[lib] and os.path.exists(os.path.join(lib, "AndroidManifest.xml")):
        package = re.search(r'package="([^"]+)"', read(os.path.join(lib, "AndroidManifest.xml"))).group(1)
        if package != APP_PACKAGE:
            entries = packages.setdefault(package, {})
            for line in r_txt[lib]:
                _, type_, name = line.split(" ", 3)[:3]
                if (type_, name) in values:
                    entries.setdefault(type_, {})[name] = values[(type_, name)]
for package, entries in packages.items():
    out = ["package %s;\n\npublic final class R {\n" % package]
    for type_ in sorted(entries):
        out.append("  public static final class %s {\n" % type_)
        for name, (kind, value) in sorted(entries[type_].items()):
            if kind == "int[]":
                value = "{" + value.strip("{} ") + "}"
            out.append("    public static final %s %s = %s;\n" % (kind, name, value))
        out.append("  }\n")
    out.append("}\n")
    folder = os.path.join(r_dir, *package.split("."))
    os.makedirs(folder, exist_ok=True)
    with open(os.path.join(folder, "R.java"), "w", encoding="utf-8") as f:
        f.write("".join(out))

# Robolectric's view of the build.
config = os.path.join(target, "generated-test-resources", "com", "android", "tools")
os.makedirs(config, exist_ok=True)
with open(os.path.join(config, "test_config.properties"), "w", encoding="utf-8") as f:
    f.write("android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_merged_assets=%s\nandroid_custom_package=%s\n"
            % (manifest, apk, assets, APP_PACKAGE))
