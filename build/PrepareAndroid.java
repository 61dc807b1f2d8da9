/*
 * Runs as one pass in main, and the order of steps matters. Each AAR is unpacked and its values
 * rewritten before any XML is scanned, so the @+id names come from the rewritten trees. The lStar
 * include is built before the final link because that link names it with -I. The helpers share no
 * state beyond the folders they write, and target/android is wiped at the start of every run so
 * nothing from an earlier run survives. Both aapt calls go through run, which finds aapt on the
 * PATH and turns a nonzero exit into an exception that stops main.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Build step run by Maven (generate-sources) with the JDK alone: unpacks the AndroidX and Material
 * AARs that maven-dependency-plugin copied (classes into target/classes, test AARs into
 * target/test-classes), rewrites their aapt2-style resources for Debian's aapt v1, links the app's
 * and the libraries' resources into target/app.ap_, writes the libraries' R sources and the
 * properties file through which Robolectric finds the manifest and the resources.
 *
 * Arguments: project dir, build dir, framework-res.apk.
 */
public class PrepareAndroid {
    /**
     * Captures the id name after @+id/, made of letters, digits, underscores and dots, so
     * "@+id/row_title" yields row_title.
     */
    static final Pattern PLUS_ID = Pattern.compile("@\\+id/([A-Za-z0-9_.]+)");
    /**
     * Matched against the raw manifest text, so the first package="..." found anywhere in it is
     * the one taken.
     */
    static final Pattern PACKAGE = Pattern.compile("package=\"([^\"]+)\"");

    /**
     * Missing arguments throw ArrayIndexOutOfBoundsException before anything is written.
     */
    public static void main(String[] args) throws Exception {
        Path project = Paths.get(args[0]);
        Path target = Paths.get(args[1]);
        Path frameworkRes = Paths.get(args[2]);
        Path manifest = project.resolve("src/main/AndroidManifest.xml");
        Path appRes = project.resolve("src/main/res");
        Path work = target.resolve("android");
        // Wiped first so unpacked AARs and generated resources of an earlier run cannot leak into
        // this one.
        deleteTree(work);
        Files.createDirectories(work);

        List<Path> libRes = new ArrayList<>();
        LinkedHashSet<String> libPackages = new LinkedHashSet<>();
        // list sorts by file name, so AARs are handled in the same order every run, and when two
        // jars carry the same class the later AAR's copy overwrites the earlier one in
        // target/classes.
        for (Path aar : list(target.resolve("aars"))) {
            Path dir = unpack(aar, work.resolve("aar").resolve(stem(aar)), target.resolve("classes"));
            Path res = dir.resolve("res");
            // An AAR without resources, or with an empty res folder, adds no -S folder to the
            // link.
            if (Files.isDirectory(res) && list(res).size() > 0) {
                rewriteValues(res);
                libRes.add(res);
            }
            Path m = dir.resolve("AndroidManifest.xml");
            if (Files.exists(m)) {
                Matcher pm = PACKAGE.matcher(Files.readString(m));
                // The set keeps first-seen order and drops duplicates; its first entry later
                // becomes --custom-package.
                if (pm.find()) libPackages.add(pm.group(1));
            }
        }
        for (Path aar : list(target.resolve("test-aars"))) {
            // A test AAR already present under aars is skipped, so its classes go only into
            // target/classes. Test AARs are only unpacked: their resources and package names never
            // reach the link.
            if (Files.exists(target.resolve("aars").resolve(aar.getFileName()))) continue;
            unpack(aar, work.resolve("test-aar").resolve(stem(aar)), target.resolve("test-classes"));
        }

        // Every @+id/ of the app and the libraries, declared up front (aapt v1 fails on forward refs).
        TreeSet<String> ids = new TreeSet<>();
        List<Path> allRes = new ArrayList<>();
        if (Files.isDirectory(appRes)) allRes.add(appRes);
        allRes.addAll(libRes);
        for (Path res : allRes) {
            // Scans every .xml under each tree, layouts and values alike; the TreeSet removes
            // duplicates and sorts the names, so the generated file is identical between runs.
            try (Stream<Path> s = Files.walk(res)) {
                for (Path f : s.filter(p -> p.toString().endsWith(".xml")).collect(Collectors.toList())) {
                    Matcher im = PLUS_ID.matcher(Files.readString(f, StandardCharsets.UTF_8));
                    while (im.find()) ids.add(im.group(1));
                }
            }
        }
        Path idsRes = work.resolve("ids-res");
        Files.createDirectories(idsRes.resolve("values"));
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        for (String id : ids) sb.append("  <item type=\"id\" name=\"").append(id).append("\"/>\n");
        // Kept in a res folder of its own, which the link receives as the last -S.
        Files.writeString(idsRes.resolve("values/generated_ids.xml"), sb.append("</resources>\n").toString());

        // Built before the link, which includes it with -I beside framework-res.apk.
        Path lStar = buildLStar(work, frameworkRes);

        Path gen = target.resolve("generated-sources/r");
        // Cleared so R classes of a library no longer present do not stay among the generated
        // sources.
        deleteTree(gen);
        Files.createDirectories(gen);
        Path apk = target.resolve("app.ap_");
        // -f overwrites existing output, -m puts each R.java under folders named after its
        // package, and --auto-add-overlay adds resources that exist only in a later -S folder
        // instead of rejecting them.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", manifest.toString(), "-I", frameworkRes.toString(), "-I", lStar.toString()));
        // The app's folder comes first, then the libraries in AAR order; aapt takes the first
        // match from the left, so an app resource overrides a library resource of the same name.
        for (Path res : allRes) { cmd.add("-S"); cmd.add(res.toString()); }
        cmd.addAll(List.of("-S", idsRes.toString(), "-J", gen.toString(), "-F", apk.toString()));
        // With packages a, b and c the command gets --custom-package a --extra-packages b:c, so an
        // R class is written for each library package; with none, R is written only for the
        // manifest's own package.
        if (!libPackages.isEmpty()) {
            Iterator<String> it = libPackages.iterator();
            cmd.add("--custom-package");
            cmd.add(it.next());
            if (it.hasNext()) {
                List<String> rest = new ArrayList<>();
                it.forEachRemaining(rest::add);
                cmd.add("--extra-packages");
                cmd.add(String.join(":", rest));
            }
        }
        run(cmd);

        // Placed under test-classes so the file is on the test classpath at the path Robolectric
        // reads; absolute paths keep it valid whatever the working directory of the tests.
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_merged_manifest=" + manifest.toAbsolutePath() + "\n"
                + "android_resource_apk=" + apk.toAbsolutePath() + "\n"
                + "android_custom_package=pl.com.rennemex.android.pwsk.inventory\n");
    }

    /** Unzips an AAR and pours classes.jar and libs/*.jar into the given classes folder. */
    static Path unpack(Path aar, Path dir, Path classes) throws IOException {
        unzip(aar, dir);
        Files.createDirectories(classes);
        List<Path> jars = new ArrayList<>();
        if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
        // Jars from libs/ follow classes.jar in name order; a missing libs folder adds nothing.
        jars.addAll(list(dir.resolve("libs")).stream().filter(p -> p.toString().endsWith(".jar")).collect(Collectors.toList()));
        for (Path jar : jars) {
            try (ZipInputStream in = new ZipInputStream(Files.newInputStream(jar))) {
                for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                    String n = e.getName();
                    // META-INF entries and module-info.class are left out, so no jar's manifest,
                    // signature files or module descriptor lands in the shared classes folder.
                    if (e.isDirectory() || n.startsWith("META-INF/") || n.endsWith("module-info.class")) continue;
                    Path out = classes.resolve(n);
                    Files.createDirectories(out.getParent());
                    // Copies only the current entry from the stream; REPLACE_EXISTING lets a later
                    // jar overwrite a class of the same name.
                    Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        return dir;
    }

    /**
     * Extracts every entry of zip under dir, creating parent folders as needed.
     */
    static void unzip(Path zip, Path dir) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                Path out = dir.resolve(e.getName()).normalize();
                // An entry whose normalized path lands outside dir, such as ../x, is skipped
                // rather than written.
                if (!out.startsWith(dir)) continue;
                if (e.isDirectory()) { Files.createDirectories(out); continue; }
                Files.createDirectories(out.getParent());
                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /** aapt2 syntax that aapt v1 rejects: bare id items, and formats on android: attrs in styleables. */
    static void rewriteValues(Path res) throws IOException {
        for (Path values : list(res)) {
            // Only values and its qualified variants such as values-v21 are touched; layouts and
            // drawables stay as they are.
            if (!values.getFileName().toString().startsWith("values")) continue;
            for (Path f : list(values)) {
                String text = Files.readString(f, StandardCharsets.UTF_8);
                // Example: <id name="a"/> becomes <item type="id" name="a"/>, and both <attr
                // name="android:x" format="color"/> and <attr format="color" name="android:x"/>
                // become <attr name="android:x"/>. Attributes outside the android namespace keep
                // their format.
                String fixed = text.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>")
                        .replaceAll("(<attr name=\"android:[^\"]+\")\\s+format=\"[^\"]*\"", "$1")
                        .replaceAll("<attr\\s+format=\"[^\"]*\"\\s+(name=\"android:[^\"]+\")", "<attr $1");
                // Unchanged files are not written back.
                if (!fixed.equals(text)) Files.writeString(f, fixed, StandardCharsets.UTF_8);
            }
        }
    }

    /** A one-attribute package "android" holding lStar (API 31) at its real id, for androidx.core. */
    static Path buildLStar(Path work, Path frameworkRes) throws Exception {
        Path dir = work.resolve("lstar");
        Files.createDirectories(dir.resolve("res/values"));
        Files.writeString(dir.resolve("AndroidManifest.xml"),
                "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"android\"/>\n");
        Files.writeString(dir.resolve("res/values/attrs.xml"),
                "<resources>\n  <attr name=\"lStar\" format=\"float\"/>\n"
                        + "  <public type=\"attr\" name=\"lStar\" id=\"0x01010647\"/>\n</resources>\n");
        Path apk = dir.resolve("lstar.apk");
        // -x lets aapt assign non-application resource ids, which the public id declared above
        // needs; the result serves only as an -I include for the app link.
        run(List.of("aapt", "package", "-f", "-x", "-M", dir.resolve("AndroidManifest.xml").toString(),
                "-S", dir.resolve("res").toString(), "-F", apk.toString()));
        return apk;
    }

    static void run(List<String> cmd) throws Exception {
        // stderr is merged into stdout, and all output is read before waitFor, so aapt cannot
        // stall on a full pipe.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
            // Lines containing "ResourceType W" are dropped; every other output line is echoed to
            // the console.
            r.lines().filter(l -> !l.contains("ResourceType W")).forEach(System.out::println);
        }
        // A nonzero exit throws with the full command line, which stops main.
        if (p.waitFor() != 0) throw new IllegalStateException("failed: " + String.join(" ", cmd));
    }

    /**
     * A missing folder gives an empty list instead of an exception; entries are sorted so every
     * caller sees a fixed order.
     */
    static List<Path> list(Path dir) throws IOException {
        if (!Files.isDirectory(dir)) return new ArrayList<>();
        try (Stream<Path> s = Files.list(dir)) {
            return s.sorted().collect(Collectors.toList());
        }
    }

    /**
     * Cuts at the last dot, so "lib.a.aar" gives "lib.a"; a name with no dot makes substring
     * throw.
     */
    static String stem(Path p) {
        String n = p.getFileName().toString();
        return n.substring(0, n.lastIndexOf('.'));
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            // Reverse path order lists children before their parent, so each folder is already
            // empty when it is deleted.
            for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p);
        }
    }
}
