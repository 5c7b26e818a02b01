/*
 * Library archives are walked in sorted file-name order. The set of names found in aar/main
 * decides which archives in aar/all are treated as test-only. Unpacked archives in
 * target/aar-unpacked and compiled library resources in target/flat are reused on later runs,
 * while the app's own resources are compiled again every time. Each library's own R.txt decides
 * which names its R class gets, and the linked target/R.txt supplies their values. Any aapt2 call
 * that fails stops the build with an exception.
 */
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Build step run by Maven in generate-sources (Maven puts no AAR on a class path and has no
 * Android resource compiler). It unpacks the classes of each AAR that maven-dependency-plugin
 * copied to target/aar (compile AARs into target/classes, test-only ones into
 * target/test-classes), compiles and links every AAR's res/ and src/main/res with Debian's aapt2
 * against framework-res.apk, writes the app's R and one R per library package, and tells
 * Robolectric where the linked resources are.
 *
 * Usage: java tools/LinkResources.java BASEDIR FRAMEWORK_RES_APK
 */
public final class LinkResources {
    /**
     * Reads the library's package from the first package="…" attribute found in its manifest text.
     */
    private static final Pattern PACKAGE = Pattern.compile("package=\"([^\"]+)\"");

    public static void main(String[] args) throws Exception {
        // The base is made absolute, so the apk and manifest paths written to
        // test_config.properties are absolute too. The framework path goes to aapt2 unchanged.
        Path base = Path.of(args[0]).toAbsolutePath();
        Path framework = Path.of(args[1]);
        Path target = base.resolve("target");
        Path classes = target.resolve("classes");
        Path testClasses = target.resolve("test-classes");
        Path flat = target.resolve("flat");
        Path rSources = target.resolve("generated-sources/r");
        Files.createDirectories(flat);

        // Library package -> the "type name" keys its R.txt lists.
        Map<String, Set<String>> libraryNames = new TreeMap<>();
        // Holds the order of the -R overlays: library zips in sorted archive order, with the app's
        // zip added last.
        List<String> overlays = new ArrayList<>();
        Set<String> mainAars = new LinkedHashSet<>();
        for (Path aar : list(target.resolve("aar/main"))) {
            // Stripping ".aar" makes, for example, foo.aar unpack to aar-unpacked/foo and compile
            // to flat/foo.zip.
            String name = aar.getFileName().toString().replaceFirst("\\.aar$", "");
            mainAars.add(aar.getFileName().toString());
            Path unpacked = target.resolve("aar-unpacked/" + name);
            // An existing unpack folder is reused as it stands.
            if (!Files.isDirectory(unpacked)) {
                unzip(Files.newInputStream(aar), unpacked, null);
            }
            // Class files are copied on every run and replace existing ones.
            unpackClasses(unpacked, classes);
            Path manifest = unpacked.resolve("AndroidManifest.xml");
            Path rTxt = unpacked.resolve("R.txt");
            if (Files.exists(manifest) && Files.exists(rTxt)) {
                Matcher m = PACKAGE.matcher(Files.readString(manifest));
                if (m.find()) {
                    // Keyed by package in a TreeMap, so two archives that share a package merge
                    // their names into one R.
                    Set<String> names = libraryNames.computeIfAbsent(m.group(1), k -> new LinkedHashSet<>());
                    for (String line : Files.readAllLines(rTxt)) {
                        // An R.txt line looks like "int string app_name 0x7f010000"; parts[1] and
                        // parts[2] make the key "string app_name".
                        String[] parts = line.split(" ");
                        if (parts.length >= 3) {
                            names.add(parts[1] + " " + parts[2]);
                        }
                    }
                }
            }
            Path res = unpacked.resolve("res");
            // An archive with no res folder, or an empty one, adds no overlay.
            if (Files.isDirectory(res) && list(res).size() > 0) {
                Path compiled = flat.resolve(name + ".zip");
                // Compiled zips are cached by archive name and compiled only once.
                if (!Files.exists(compiled)) {
                    run("aapt2", "compile", "--dir", res.toString(), "-o", compiled.toString());
                }
                overlays.add(compiled.toString());
            }
        }
        for (Path aar : list(target.resolve("aar/all"))) {
            // Archives are matched by file name. Test-only ones only have their classes copied
            // into test-classes, and their resources are neither compiled nor linked.
            if (!mainAars.contains(aar.getFileName().toString())) {
                Path unpacked = target.resolve("aar-unpacked/" + aar.getFileName().toString().replaceFirst("\\.aar$", ""));
                if (!Files.isDirectory(unpacked)) {
                    unzip(Files.newInputStream(aar), unpacked, null);
                }
                unpackClasses(unpacked, testClasses);
            }
        }

        // The app's own resources go last, so they win over the libraries'.
        Path appFlat = flat.resolve("app.zip");
        // Deleted and compiled again each run, unlike the library zips, so edits to src/main/res
        // are picked up.
        Files.deleteIfExists(appFlat);
        run("aapt2", "compile", "--dir", base.resolve("src/main/res").toString(), "-o", appFlat.toString());
        overlays.add(appFlat.toString());

        Path apk = target.resolve("resources.apk");
        Path symbols = target.resolve("R.txt");
        Path manifest = base.resolve("src/main/AndroidManifest.xml");
        // -I resolves android: references against framework-res.apk. --auto-add-overlay lets
        // overlays add resources the base lacks. --java writes the app's R into
        // generated-sources/r, and --output-text-symbols writes every linked id to target/R.txt.
        List<String> link = new ArrayList<>(List.of("aapt2", "link", "-o", apk.toString(),
                "-I", framework.toString(), "--manifest", manifest.toString(), "--auto-add-overlay",
                "--java", rSources.toString(), "--output-text-symbols", symbols.toString()));
        // Each overlay gets its own -R; later ones override earlier ones, which is why the app's
        // zip comes last.
        for (String overlay : overlays) {
            link.add("-R");
            link.add(overlay);
        }
        run(link.toArray(new String[0]));

        // One R per library package, with the linked values of the names that library uses.
        Map<String, String> linked = new LinkedHashMap<>();
        for (String line : Files.readAllLines(symbols)) {
            // The limit of 4 keeps a styleable array's value, which contains spaces, whole in
            // parts[3]. For example, "int[] styleable Foo { 0x1, 0x2 }" gives "{ 0x1, 0x2 }".
            String[] parts = line.split(" ", 4);
            // Keyed the same way as libraryNames, so each library name can be looked up directly.
            linked.put(parts[1] + " " + parts[2], line);
        }
        for (Map.Entry<String, Set<String>> library : libraryNames.entrySet()) {
            // The app's package is skipped because aapt2 already wrote its R through --java.
            if (library.getKey().equals("com.torralia.app")) {
                continue;
            }
            Map<String, StringBuilder> byType = new TreeMap<>();
            for (String key : library.getValue()) {
                String line = linked.get(key);
                // A name in a library's R.txt that the link did not produce is left out of that
                // library's R.
                if (line == null) {
                    continue;
                }
                String[] parts = line.split(" ", 4);
                // R.txt types are int or int[]; any other type is written as int.
                String javaType = parts[0].equals("int[]") ? "int[]" : "int";
                // Fields are grouped by resource type into nested classes such as R.string, sorted
                // by type name. Within a type they keep the library R.txt's order.
                byType.computeIfAbsent(parts[1], k -> new StringBuilder())
                        .append("        public static final ").append(javaType).append(' ')
                        .append(parts[2]).append(" = ").append(parts[3]).append(";\n");
            }
            StringBuilder java = new StringBuilder("package " + library.getKey() + ";\n\npublic final class R {\n");
            for (Map.Entry<String, StringBuilder> type : byType.entrySet()) {
                java.append("    public static final class ").append(type.getKey()).append(" {\n")
                        .append(type.getValue()).append("    }\n");
            }
            java.append("}\n");
            // Written under generated-sources/r beside the app's R, one file per package path.
            Path out = rSources.resolve(library.getKey().replace('.', '/') + "/R.java");
            Files.createDirectories(out.getParent());
            Files.writeString(out, java.toString());
        }

        // Robolectric's default (binary) resource mode reads this file from the test class path.
        Path config = testClasses.resolve("com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        // Robolectric reads from this file the linked apk, the manifest, the assets folder and the
        // package. The manifest is the app's source manifest, and the assets path is only named
        // here, not created.
        Files.writeString(config, "android_resource_apk=" + apk + "\n"
                + "android_merged_manifest=" + manifest + "\n"
                + "android_merged_assets=" + target.resolve("assets") + "\n"
                + "android_custom_package=com.torralia.app\n");
    }

    private static List<Path> list(Path dir) throws IOException {
        // A missing directory reads as empty, so an absent aar/main, aar/all or libs folder yields
        // no work.
        if (!Files.isDirectory(dir)) {
            return List.of();
        }
        try (var stream = Files.list(dir)) {
            // Sorting keeps overlay and copy order the same from run to run.
            return stream.sorted().toList();
        }
    }

    /** Copies classes.jar and libs/*.jar of an unpacked AAR, unzipped, into a class folder. */
    private static void unpackClasses(Path unpacked, Path into) throws IOException {
        List<Path> jars = new ArrayList<>();
        jars.add(unpacked.resolve("classes.jar"));
        jars.addAll(list(unpacked.resolve("libs")));
        for (Path jar : jars) {
            // classes.jar is checked for existence, and the suffix check skips anything in libs
            // that is not a jar.
            if (Files.exists(jar) && jar.toString().endsWith(".jar")) {
                unzip(Files.newInputStream(jar), into, ".class");
            }
        }
    }

    private static void unzip(InputStream in, Path into, String suffix) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(in)) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                // A null suffix unpacks every file; ".class" keeps only class files.
                if (entry.isDirectory() || (suffix != null && !entry.getName().endsWith(suffix))) {
                    continue;
                }
                // Entries whose normalised path would land outside the target folder, such as
                // "../x", are skipped.
                Path out = into.resolve(entry.getName()).normalize();
                if (!out.startsWith(into)) {
                    continue;
                }
                Files.createDirectories(out.getParent());
                // Copies only the current entry, since ZipInputStream reads up to that entry's
                // end.
                Files.copy(zip, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    private static void run(String... command) throws IOException, InterruptedException {
        // inheritIO sends aapt2's output to the build log. The error names only the first two
        // words, such as "Failed: aapt2 link".
        Process process = new ProcessBuilder(command).inheritIO().start();
        if (process.waitFor() != 0) {
            throw new IllegalStateException("Failed: " + command[0] + " " + command[1]);
        }
    }
}
