/*
 * Prepares a Maven build whose dependencies include AARs. It reads the main and test AAR lists
 * from the target directory, then unpacks each AAR: class jars go into the class folders, and for
 * main AARs the res, assets and manifest go into target/aars/<name>. Those folders and the app's
 * own res and assets then go to a single aapt run. Test-only AARs add only classes. The run must
 * come after the unpack loop because it uses the folders and package names that loop collects.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

/**
 * Build step run by Maven (generate-sources): puts the classes of every AAR dependency on the
 * class path (target/classes, test-only AARs in target/test-classes) and runs Debian's aapt over
 * the app's res and the AARs' res, writing R.java for the app and each library package and the
 * resource package target/app.ap_ that Robolectric loads.
 * Arguments: the target directory, the framework-res.apk to link against.
 */
public class AndroidPrepare {
    public static void main(String[] args) throws Exception {
        Path target = Paths.get(args[0]);
        String framework = args[1];
        List<String> main = readList(target.resolve("aars-main.txt"));
        List<String> test = new ArrayList<>(readList(target.resolve("aars-test.txt")));
        // An AAR in both lists is unpacked once, as a main one into target/classes, which Maven
        // also puts on the test class path.
        test.removeAll(main);

        List<String> resDirs = new ArrayList<>(), assetDirs = new ArrayList<>();
        // Keeps insertion order and drops duplicates, so --extra-packages follows the order of
        // aars-main.txt and a package named by two AARs is listed once.
        Set<String> packages = new LinkedHashSet<>();
        for (String aar : main) unpack(target, aar, target.resolve("classes"), resDirs, assetDirs, packages);
        // The null lists make unpack copy only the class jars, so test-only AARs bring no
        // resources to aapt.
        for (String aar : test) unpack(target, aar, target.resolve("test-classes"), null, null, null);

        Path r = target.resolve("generated-sources/r");
        Files.createDirectories(r);
        // -f overwrites earlier output, -m writes R.java under package folders in the -J
        // directory, and -I links against the framework's resources without packaging them.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", "src/main/AndroidManifest.xml", "-I", framework, "-J", r.toString(),
                "-F", target.resolve("app.ap_").toString(), "-S", "src/main/res"));
        // aapt scans -S folders left to right and the first match wins, so the app's res overrides
        // same-named AAR resources; --auto-add-overlay still lets in resources found only in an
        // AAR.
        for (String d : resDirs) { cmd.add("-S"); cmd.add(d); }
        cmd.add("-A"); cmd.add("src/main/assets");
        for (String d : assetDirs) { cmd.add("-A"); cmd.add(d); }
        // The app's own package is kept out of the extra packages, so an AAR manifest that names
        // it adds nothing.
        packages.remove("bible.audio.en.francais");
        // aapt writes one more R.java with the same ids for each package, so library code that
        // uses its own R finds them; the list is joined by colons, e.g. "a:b".
        if (!packages.isEmpty()) { cmd.add("--extra-packages"); cmd.add(String.join(":", packages)); }
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        // A nonzero exit fails the Maven build; inheritIO has already sent aapt's messages to the
        // console.
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");
    }

    static List<String> readList(Path file) throws IOException {
        // A missing or blank file gives an empty list; with ':' as the path separator,
        // "a.aar:b.aar" gives two paths.
        String text = Files.exists(file) ? Files.readString(file).trim() : "";
        return text.isEmpty() ? List.of() : Arrays.asList(text.split(File.pathSeparator));
    }

    static void unpack(Path target, String aar, Path classes, List<String> resDirs, List<String> assetDirs,
                       Set<String> packages) throws IOException {
        // Only a trailing ".aar" is cut, so /repo/foo-1.0.aar unpacks into target/aars/foo-1.0.
        String name = Paths.get(aar).getFileName().toString().replaceAll("\\.aar$", "");
        Path dir = target.resolve("aars").resolve(name);
        try (ZipFile zip = new ZipFile(aar)) {
            for (ZipEntry e : Collections.list(zip.entries())) {
                if (e.isDirectory()) continue;
                String n = e.getName();
                // Every class jar of every AAR merges into the one classes folder; when two jars
                // hold the same class, the one copied last stays.
                if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                    try (InputStream in = zip.getInputStream(e)) { unjar(in, classes); }
                } else if (resDirs != null && (n.startsWith("res/") || n.startsWith("assets/") || n.equals("AndroidManifest.xml"))) {
                    // Each main AAR's resources stay in its own folder, so aapt gets them as a
                    // separate -S or -A directory.
                    Path out = dir.resolve(n);
                    Files.createDirectories(out.getParent());
                    try (InputStream in = zip.getInputStream(e)) { Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING); }
                }
            }
        }
        if (resDirs == null) return;
        Path res = dir.resolve("res");
        // A missing or empty res folder is not passed to aapt, and then the AAR's package gets no
        // R.java.
        if (Files.isDirectory(res) && Files.list(res).findAny().isPresent()) {
            resDirs.add(res.toString());
            // The package comes from the first package="..." in the manifest text; a manifest
            // without one still has its res linked but adds no package.
            Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(dir.resolve("AndroidManifest.xml")));
            if (m.find()) packages.add(m.group(1));
        }
        if (Files.isDirectory(dir.resolve("assets"))) assetDirs.add(dir.resolve("assets").toString());
    }

    static void unjar(InputStream jar, Path classes) throws IOException {
        ZipInputStream in = new ZipInputStream(jar);
        // Files.copy reads the ZipInputStream only to the end of the current entry, so each pass
        // of the loop copies one file.
        for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
            String n = e.getName();
            // Per-jar metadata is skipped because every jar merges into one folder, where these
            // same-named files would overwrite each other.
            if (e.isDirectory() || n.endsWith("module-info.class") || n.equals("META-INF/MANIFEST.MF")
                    || n.matches("META-INF/[^/]+\\.(SF|RSA|DSA|EC)")) continue;
            Path out = classes.resolve(n);
            Files.createDirectories(out.getParent());
            Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
