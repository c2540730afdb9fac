#!/usr/bin/env python3
"""Android resource step of the Maven build (no Android Gradle plugin here).

1. Unpacks every AAR listed by maven-dependency-plugin: classes into target/classes (test AARs into
   target/test-classes), res/ rewritten into the older syntax that Debian's aapt 10 reads.
2. Builds a small "android" shim package for framework resources newer than framework-res.apk (API 29).
3. Runs aapt over the app's and the AARs' resources: target/resources.ap_ and R.txt.
4. Writes com.android.common.R and one R per AAR package from that table, compiles them into target/classes,
   and fails when a constant of the committed R classes differs from what aapt assigned.
5. Writes Robolectric's test_config.properties.
"""
import os, re, subprocess, sys, zipfile, shutil, glob

base, target = sys.argv[1], sys.argv[2]
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
aars_dir = os.path.join(target, "aars")
classes = os.path.join(target, "classes")
test_classes = os.path.join(target, "test-classes")


def run(*cmd):
    r = subprocess.run(cmd, capture_output=True, text=True)
    if r.returncode:
        sys.exit("failed: %s\n%s%s" % (" ".join(cmd[:3]), r.stdout, r.stderr))
    return r.stdout


def paths(name):
    f = os.path.join(target, name)
    return [p for p in open(f).read().strip().split(os.pathsep) if p] if os.path.exists(f) else []


def unpack(aar, into):
    """Extracts the AAR once; its classes (and libs/*.jar) go into `into`."""
    name = os.path.basename(aar)[:-4]
    out = os.path.join(aars_dir, name)
    if not os.path.isdir(out):
        with zipfile.ZipFile(aar) as z:
            z.extractall(out)
    for jar in [os.path.join(out, "classes.jar")] + glob.glob(os.path.join(out, "libs", "*.jar")):
        if os.path.exists(jar):
            with zipfile.ZipFile(jar) as z:
                # Kotlin finds top-level functions through META-INF/*.kotlin_module
                z.extractall(into, [n for n in z.namelist()
                                    if not n.startswith("META-INF/") or n.endswith(".kotlin_module")])
    return out


libs = [unpack(a, classes) for a in paths("aars.txt")]
for a in paths("test-aars.txt"):
    unpack(a, test_classes)


# ---- 1b. AAR resources in aapt 10's syntax ----
ANDROID_NS = "http://schemas.android.com/apk/res/android"
AAPT_NS = "http://schemas.android.com/aapt"


def extract_inline(path, out_dir, stem):
    """Moves each inline <aapt:attr> block into a drawable of its own and points the attribute at it."""
    import xml.etree.ElementTree as ET
    ET.register_namespace("android", ANDROID_NS)
    ET.register_namespace("aapt", AAPT_NS)
    tree = ET.parse(path)
    n = 0
    for parent in tree.iter():
        for block in [c for c in parent if c.tag == "{%s}attr" % AAPT_NS]:
            name = block.get("name")
            ns, attr = name.split(":") if ":" in name else ("", name)
            child = list(block)[0]
            n += 1
            res = "%s__%d" % (stem, n)
            kind = {"animation": "animator", "interpolator": "interpolator"}.get(attr, "drawable")
            os.makedirs(os.path.join(out_dir, kind), exist_ok=True)
            ET.ElementTree(child).write(os.path.join(out_dir, kind, res + ".xml"), xml_declaration=True, encoding="utf-8")
            key = "{%s}%s" % (ANDROID_NS, attr) if ns == "android" else attr
            parent.set(key, "@%s/%s" % (kind, res))
            parent.remove(block)
    tree.write(path, xml_declaration=True, encoding="utf-8")


def convert_res(src, dst):
    if os.path.isdir(dst):
        return dst
    tmp = dst + ".tmp"
    shutil.rmtree(tmp, ignore_errors=True)
    shutil.copytree(src, tmp)
    macros = {}
    for f in glob.glob(os.path.join(tmp, "values*", "*.xml")):
        for m in re.finditer(r'<macro name="([^"]+)">([^<]*)</macro>', open(f, encoding="utf-8").read()):
            macros[m.group(1)] = m.group(2).strip()
    for f in glob.glob(os.path.join(tmp, "*", "*.xml")):
        text = open(f, encoding="utf-8").read()
        folder = os.path.basename(os.path.dirname(f))
        if folder.startswith("values"):
            text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
            text = re.sub(r'<id name="([^"]+)">\s*</id>', r'<item type="id" name="\1"/>', text)
            text = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', "", text)
            text = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>', r'<item name="\1" type="dimen">\2</item>', text)

            def styleable(m):
                return re.sub(r'<attr (?:format="[^"]+" )?(name="android:[^"]+")(?: format="[^"]+")?', r"<attr \1", m.group(0))
            text = re.sub(r"<declare-styleable.*?</declare-styleable>", styleable, text, flags=re.S)
        else:
            text = text.replace('"@id/', '"@+id/')
        for _ in range(3):
            text = re.sub(r"@macro/([A-Za-z0-9_.]+)", lambda m: macros[m.group(1)], text)
        open(f, "w", encoding="utf-8").write(text)
        if "aapt:attr" in text:
            extract_inline(f, tmp, "%s_%s" % (folder.split("-")[0], os.path.basename(f)[:-4]))
    os.rename(tmp, dst)
    return dst


res_dirs = [convert_res(os.path.join(l, "res"), os.path.join(l, "res-aapt")) for l in libs
            if os.path.isdir(os.path.join(l, "res"))]


# ---- 2. the "android" shim: framework resources newer than framework-res.apk (API 29) ----
ANDROID_ALL = glob.glob(os.path.expanduser(
    "~/.m2/repository/org/robolectric/android-all/15-robolectric-14663667-2/android-all-*.jar"))[0]


def framework_shim(dirs):
    dump = run("aapt", "dump", "resources", FRAMEWORK)
    known = set(re.findall(r"spec resource 0x01\w+ android:(\w+)/(\w+):", dump))
    needed = set()
    for d in dirs:
        for f in glob.glob(os.path.join(d, "*", "*.xml")) + glob.glob(os.path.join(d, "*.xml")):
            text = open(f, encoding="utf-8").read()
            needed |= {("attr", n) for n in re.findall(r"\bandroid:(\w+)\s*=", text)}
            needed |= {("attr", n) for n in re.findall(r'(?:item|attr) name="android:(\w+)"', text)}
            needed |= {("attr", n) for n in re.findall(r"\?android:(?:attr/)?(\w+)", text)}
            needed |= set(re.findall(r"@\*?android:(\w+)/(\w+)", text))
    missing = sorted(needed - known)
    ids = {}
    for t in sorted({t for t, _ in missing}):
        out = subprocess.run(["javap", "-constants", "-classpath", ANDROID_ALL, "android.R$" + t],
                             capture_output=True, text=True).stdout
        for name, value in re.findall(r"int (\w+) = (-?\d+);", out):
            ids[(t, name)] = int(value)
    shim = os.path.join(target, "android-shim")
    shutil.rmtree(shim, ignore_errors=True)
    os.makedirs(os.path.join(shim, "res", "values"))
    defs, pub = [], []
    for t, name in missing:
        if (t, name) not in ids:
            continue
        pub.append('<public type="%s" name="%s" id="0x%08x"/>' % (t, name, ids[(t, name)]))
        if t == "attr":
            defs.append('<attr name="%s" format="reference|string|integer|boolean|color|float|dimension|fraction"/>' % name)
        elif t == "color":
            defs.append('<color name="%s">#ff808080</color>' % name)
        else:
            defs.append('<item type="%s" name="%s">@null</item>' % (t, name))
    open(os.path.join(shim, "res", "values", "values.xml"), "w").write(
        "<resources>\n%s\n%s\n</resources>\n" % ("\n".join(defs), "\n".join(pub)))
    open(os.path.join(shim, "AndroidManifest.xml"), "w").write(
        '<manifest xmlns:android="%s" package="android"/>\n' % ANDROID_NS)
    apk = os.path.join(shim, "shim.apk")
    run("aapt", "package", "-f", "-x", "-M", os.path.join(shim, "AndroidManifest.xml"),
        "-S", os.path.join(shim, "res"), "-I", FRAMEWORK, "-F", apk)
    return apk, missing


app_res = os.path.join(base, "src", "main", "res")
shim_apk, shim_names = framework_shim(res_dirs + [app_res, os.path.join(base, "src", "main")])
print("android shim: %d framework resources newer than API 29" % len(shim_names))


# ---- 3. aapt over the app's resources and the AARs' ----
manifest = os.path.join(base, "src", "main", "AndroidManifest.xml")
gen = os.path.join(target, "generated-sources", "r")
shutil.rmtree(gen, ignore_errors=True)
os.makedirs(gen)
cmd = ["aapt", "package", "-f", "--auto-add-overlay", "-M", manifest, "-I", FRAMEWORK, "-I", shim_apk,
       "-S", app_res]
for d in sorted(res_dirs, key=lambda d: 0 if "/material-" in d else 1):
    cmd += ["-S", d]
cmd += ["-F", os.path.join(target, "resources.ap_"), "-m", "-J", gen, "--custom-package", "com.android.common",
        "--output-text-symbols", gen]
run(*cmd)


# ---- 4. R classes ----
def symbols(path):
    table = {}
    for line in open(path, encoding="utf-8"):
        m = re.match(r"(int\[\]|int) (\w+) (\w+) (.*)", line.strip())
        if m:
            table[(m.group(2), m.group(3))] = (m.group(1), m.group(4))
    return table


merged = symbols(os.path.join(gen, "R.txt"))

# the committed R classes keep their numbers (res/values/public.xml pins them)
for committed in ("com/android/smartparking/R.java", "com/brirotra/library/R.java"):
    kind, wrong = None, []
    for line in open(os.path.join(base, "src", "main", "java", committed), encoding="utf-8"):
        m = re.search(r"class (\w+) \{", line)
        kind = m.group(1) if m and m.group(1) != "R" else kind
        m = re.search(r"int (\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+);", line)
        if m and int(merged.get((kind, m.group(1)), ("", "0"))[1], 0) != int(m.group(2), 0):
            wrong.append("%s.%s" % (kind, m.group(1)))
    if wrong:
        sys.exit("%s differs from aapt's ids: %s" % (committed, ", ".join(wrong)))


def write_r(package, entries):
    out = ["package %s;" % package, "", "public final class R {"]
    for kind in sorted({t for t, _ in entries}):
        out.append("  public static final class %s {" % kind)
        for t, name in sorted(n for n in entries if n[0] == kind):
            jtype, value = merged[(t, name)]
            out.append("    public static %s %s = %s;" % (jtype, name, value))
        out.append("  }")
    out.append("}")
    path = os.path.join(gen, package.replace(".", "/"), "R.java")
    os.makedirs(os.path.dirname(path), exist_ok=True)
    open(path, "w", encoding="utf-8").write("\n".join(out) + "\n")
    return path


packages = {}
for l in libs:
    rtxt = os.path.join(l, "R.txt")
    if os.path.exists(rtxt) and os.path.getsize(rtxt):
        package = re.search(r'package="([^"]+)"', open(os.path.join(l, "AndroidManifest.xml")).read()).group(1)
        packages.setdefault(package, set()).update(n for n in symbols(rtxt) if n in merged)
sources = [os.path.join(gen, "com/android/common/R.java")]
sources += [write_r(p, entries) for p, entries in packages.items()]
run("javac", "-nowarn", "-encoding", "UTF-8", "-d", classes, *sources)

# ---- 5. Robolectric: the manifest, the resource table and the package R ----
config = os.path.join(test_classes, "com", "android", "tools")
os.makedirs(config, exist_ok=True)
open(os.path.join(config, "test_config.properties"), "w").write(
    "android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.android.smartparking\n"
    % (manifest, os.path.join(target, "resources.ap_")))
