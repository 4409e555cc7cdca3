// Runs at `initialize` (gmavenplus). Maven puts no AAR on a class path and has no Android
// resource step, so this script:
//  1. picks the sources: src/main/java less the files listed in build/not-yet-built.txt, plus
//     stubs/libs (stand-ins for libraries that can't be had);
//  2. unpacks each AAR and puts its classes.jar (and libs/*.jar) on the class path in its place;
//  3. links the app's resources with every AAR's through Debian's aapt (Android 10's), which
//     writes the R classes of the app, of com.appsamurai.storyly and of each library package with
//     one set of ids, and the resources APK that Robolectric reads;
//  4. writes com/android/tools/test_config.properties for Robolectric.

import java.nio.file.Files
import java.util.zip.ZipFile
import javax.tools.ToolProvider
import org.apache.maven.artifact.DefaultArtifact
import org.apache.maven.artifact.handler.DefaultArtifactHandler

def base = project.basedir
def target = new File(project.build.directory)
def main = new File(base, 'src/main')

// The R classes the first commit holds keep their ids: these packages get no generated R.
def keptR = ['coil3.core', 'org.readium.r2.lcp', 'com.brisatia.library'] as Set

// ---- 1. Sources -------------------------------------------------------------------------------
def excluded = [] as Set
// -DexcludeList=FILE builds against another list (a developer's trial of more sources).
new File(session.userProperties['excludeList'] ?: "${base}/build/not-yet-built.txt").eachLine { line ->
    def path = line.replaceAll(/#.*$/, '').trim()
    if (path) excluded << path
}
def picked = new File(target, 'sources/main')
picked.deleteDir()
def javaRoot = new File(main, 'java')
javaRoot.eachFileRecurse(groovy.io.FileType.FILES) { f ->
    def rel = javaRoot.toPath().relativize(f.toPath()).toString().replace('\\', '/')
    if (excluded.contains(rel) || excluded.any { it.endsWith('/') && rel.startsWith(it) }) return
    def out = new File(picked, rel)
    out.parentFile.mkdirs()
    Files.copy(f.toPath(), out.toPath())
}
project.compileSourceRoots.clear()
project.compileSourceRoots << picked.path
project.compileSourceRoots << new File(base, 'stubs/libs').path
// The API server's stand-in runs inside the tests and the start command.
project.testCompileSourceRoots << new File(base, 'stubs/api-server/src').path

// ---- 2. AARs on the class path ----------------------------------------------------------------
def jarHandler = new DefaultArtifactHandler('jar')
jarHandler.addedToClasspath = true
jarHandler.language = 'java'
def aars = []
def artifacts = new LinkedHashSet()
project.artifacts.each { a ->
    if (a.type != 'aar') { artifacts << a; return }
    def dir = new File(target, "aars/${a.groupId}_${a.artifactId}")
    if (!new File(dir, 'AndroidManifest.xml').exists()) {
        def zip = new ZipFile(a.file)
        zip.entries().each { e ->
            if (e.directory) return
            def out = new File(dir, e.name)
            out.parentFile.mkdirs()
            out.withOutputStream { os -> os << zip.getInputStream(e) }
        }
        zip.close()
    }
    aars << dir
    def classes = new File(dir, 'classes.jar')
    if (classes.exists()) {
        a.file = classes
        a.artifactHandler = jarHandler
        artifacts << a
    }
    new File(dir, 'libs').listFiles()?.findAll { it.name.endsWith('.jar') }?.each { lib ->
        def extra = new DefaultArtifact(a.groupId, a.artifactId, a.version, a.scope, 'jar',
                lib.name - '.jar', jarHandler)
        extra.file = lib
        artifacts << extra
    }
}
project.resolvedArtifacts = artifacts

// ---- 3. Resources -----------------------------------------------------------------------------
def framework = project.properties['aapt.framework']
def attrsCache = new File(target, 'framework-attrs.txt')
if (!attrsCache.exists()) {
    def dump = ['aapt', 'dump', 'resources', framework].execute().text
    target.mkdirs()
    attrsCache.text = (dump =~ /android:attr\/(\w+):/).collect { it[1] }.toSet().join('\n')
}
def knownAttrs = attrsCache.readLines() as Set

// Android 10's aapt knows no attribute newer than API 29, no <macro>, no <id> tag, no format on
// a framework attribute and no file names with '$' (aapt2's inline resources): a build-time copy of each AAR's res is rewritten for it.
def unknown = { String name -> !knownAttrs.contains(name) }
def rewrite = { String text ->
    text = text.replaceAll(/(?s)<item name="android:(\w+)"[^>]*>.*?<\/item>/) { all, n -> unknown(n) ? '' : all }
    text = text.replaceAll(/(?s)<item name="android:(\w+)"[^>]*\/>/) { all, n -> unknown(n) ? '' : all }
    text = text.replaceAll(/<attr name="android:(\w+)"[^>]*\/>/) { all, n -> unknown(n) ? '' : all }
    text = text.replaceAll(/\sandroid:(\w+)="[^"]*"/) { all, n -> unknown(n) ? '' : all }
    text = text.replaceAll(/(?s)<item name="[^"]+"[^>]*>\s*\?android:attr\/(\w+)\s*<\/item>/) { all, n -> unknown(n) ? '' : all }
    text = text.replaceAll(/<id name="(\w+)"\s*\/>/, '<item type="id" name="$1"/>')
    text = text.replaceAll(/<attr format="[^"]*" name="(android:\w+)"/, '<attr name="$1"')
    text = text.replaceAll(/<dimen name="(\w+)">([\d.]+%)<\/dimen>/, '<item name="$1" type="dimen" format="fraction">$2</item>')
    // aapt2 lets a layout name an id that is declared further down; aapt needs "@+id/".
    text = text.replace('="@id/', '="@+id/')
    text.replace('/$', '/z_')
}
def macros = [:]
// Framework attributes newer than API 29 that a styleable names: their R fields come back below.
def laterAttrs = [:].withDefault { [] as Set }
def resDirs = []
def packages = [] as LinkedHashSet
aars.each { dir ->
    def manifest = new File(dir, 'AndroidManifest.xml').text
    def pkg = (manifest =~ /package="([^"]+)"/)[0][1]
    def res = new File(dir, 'res')
    def rTxt = new File(dir, 'R.txt')
    if (rTxt.exists() && rTxt.length() > 0 && !keptR.contains(pkg)) packages << pkg
    if (!res.exists() || !res.list()) return
    new File(res, 'values').listFiles()?.each { f ->
        (f.getText('UTF-8') =~ /(?s)<declare-styleable name="(\w+)">(.*?)<\/declare-styleable>/).each { block ->
            (block[2] =~ /<attr name="android:(\w+)"/).each { if (unknown(it[1])) laterAttrs[block[1]] << it[1] }
        }
    }
    def copy = new File(target, "aar-res/${dir.name}")
    resDirs << copy
    if (copy.exists()) return
    res.eachFileRecurse(groovy.io.FileType.FILES) { f ->
        def rel = res.toPath().relativize(f.toPath()).toString()
        // Resources for API 30 and later refer to framework resources that API 29 lacks.
        def api = (f.parentFile.name =~ /-v(\d+)/)
        if (api.find() && (api.group(1) as int) >= 30) return
        def out = new File(copy, rel.replace('/$', '/z_'))
        out.parentFile.mkdirs()
        if (f.name.endsWith('.xml')) {
            def text = f.getText('UTF-8')
            (text =~ /(?s)<macro name="(\w+)">(.*?)<\/macro>/).each { macros[it[1]] = it[2].trim() }
            out.setText(rewrite(text.replaceAll(/(?s)\s*<macro name="\w+">.*?<\/macro>/, '')), 'UTF-8')
        } else {
            Files.copy(f.toPath(), out.toPath())
        }
    }
}
// Macros are replaced by their values wherever they are referenced.
if (macros) {
    resDirs.each { dir ->
        dir.eachFileRecurse(groovy.io.FileType.FILES) { f ->
            if (!f.name.endsWith('.xml')) return
            def text = f.getText('UTF-8')
            if (!text.contains('@macro/')) return
            f.setText(text.replaceAll(/@macro\/(\w+)/) { all, n -> macros[n] ?: all }, 'UTF-8')
        }
    }
}
packages << 'com.appsamurai.storyly'

def rDir = new File(target, 'generated-sources/r')
rDir.deleteDir()
rDir.mkdirs()
def apk = new File(target, 'resources.ap_')
def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
           '-M', new File(main, 'AndroidManifest.xml').path,
           '-I', framework, '-J', rDir.path, '-F', apk.path,
           '--extra-packages', packages.join(':'),
           '-S', new File(main, 'res').path]
resDirs.each { cmd << '-S' << it.path }
def assets = new File(main, 'assets')
if (assets.exists()) cmd << '-A' << assets.path
def proc = cmd.execute()
def err = new StringBuffer()
proc.consumeProcessErrorStream(err)
proc.inputStream.text
if (proc.waitFor() != 0) {
    throw new RuntimeException("aapt failed:\n" + err.readLines().take(60).join('\n'))
}

// Library code reads the styleable fields of those later attributes (ColorStateListItem_android_lStar):
// each goes back into its styleable with the framework id that the running SDK (android-all) gives
// it, in id order, and the indexes of the styleable are renumbered to match.
if (laterAttrs) {
    def androidAll = project.artifacts.find { it.artifactId == 'android-all' }.file
    def frameworkR = new URLClassLoader([androidAll.toURI().toURL()] as URL[], (ClassLoader) null).loadClass('android.R$attr')
    rDir.eachFileRecurse(groovy.io.FileType.FILES) { r ->
        if (r.name != 'R.java') return
        def text = r.text
        laterAttrs.each { styleable, names ->
            def array = (text =~ /(?s)public static final int\[\] ${styleable} = \{(.*?)\};/)
            if (!array.find()) return
            def ids = array.group(1).split(',')*.trim().findAll { it }.collect { Long.decode(it) as int }
            def added = names.collectEntries { [(it): frameworkR.getField(it).getInt(null)] }
            def sorted = (ids + added.values()).unique().sort { a, b -> Integer.compareUnsigned(a, b) }
            def body = sorted.collect { String.format('0x%08x', it) }.join(', ')
            text = text.replace(array.group(0), "public static final int[] ${styleable} = {\n            ${body}\n        };")
            text = text.replaceAll(/public static final int ${styleable}_(\w+) = (\d+);/) { all, n, i ->
                "public static final int ${styleable}_${n} = ${sorted.indexOf(ids[i as int])};"
            }
            def fields = added.collect { n, id -> "        public static final int ${styleable}_android_${n} = ${sorted.indexOf(id)};\n" }.join()
            text = text.replace("public static final int[] ${styleable} = {", fields + "        public static final int[] ${styleable} = {")
        }
        r.text = text
    }
}

// The R classes are compiled here, before Kotlin, so that both compilers see them as classes.
def classesDir = new File(project.build.outputDirectory)
classesDir.mkdirs()
def rSources = []
rDir.eachFileRecurse(groovy.io.FileType.FILES) { if (it.name.endsWith('.java')) rSources << it }
def javac = ToolProvider.systemJavaCompiler
def fm = javac.getStandardFileManager(null, null, null)
def ok = javac.getTask(null, fm, null, ['-d', classesDir.path, '-nowarn', '--release', '17'], null,
        fm.getJavaFileObjectsFromFiles(rSources)).call()
if (!ok) throw new RuntimeException('javac failed on the R classes')

// ---- 4. Robolectric's resource config ---------------------------------------------------------
def config = new File(project.build.testOutputDirectory, 'com/android/tools/test_config.properties')
config.parentFile.mkdirs()
config.text = """android_merged_manifest=${new File(main, 'AndroidManifest.xml').path}
android_merged_resources=${new File(main, 'res').path}
android_merged_assets=${assets.path}
android_resource_apk=${apk.path}
android_custom_package=br.com.brisatia.ubookapp
"""
