import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Build step for the Maven build: Maven cannot put an Android library (AAR) on a class path, and
 * no Android SDK is installed. This unzips each AAR's classes into the class output directories
 * and runs Debian's aapt once over the app's resources and every AAR's resources, which makes
 * R.java for the app and for each AAR package (all with the same ids) and the resource APK that
 * Robolectric reads. Arguments are key=value pairs, see the pom.
 */
public class AarTool {

    public static void main(String[] args) throws Exception {
        Map<String, String> a = new HashMap<>();
        for (String arg : args) {
            int i = arg.indexOf('=');
            a.put(arg.substring(0, i), arg.substring(i + 1));
        }
        Path work = Paths.get(a.get("work"));
        List<String> packages = new ArrayList<>();
        List<Path> resDirs = new ArrayList<>();
        for (Path aar : list(Paths.get(a.get("mainAars")))) {
            unpackClasses(aar, Paths.get(a.get("classes")));
            Path dir = work.resolve(aar.getFileName().toString().replace(".aar", ""));
            String pkg = unpackResources(aar, dir);
            if (pkg != null && !packages.contains(pkg)) {
                packages.add(pkg);
            }
            if (Files.isDirectory(dir.resolve("res"))) {
                resDirs.add(dir.resolve("res"));
            }
        }
        for (Path aar : list(Paths.get(a.get("testAars")))) {
            unpackClasses(aar, Paths.get(a.get("testClasses")));
        }
        Path rJava = Paths.get(a.get("rJava"));
        Files.createDirectories(rJava);
        List<String> cmd = new ArrayList<>(List.of(a.get("aapt"), "package", "-f", "-m", "--auto-add-overlay",
                "-M", a.get("manifest"), "-S", a.get("res")));
        for (Path res : resDirs) {
            cmd.add("-S");
            cmd.add(res.toString());
        }
        if (Files.isDirectory(Paths.get(a.get("assets")))) {
            cmd.add("-A");
            cmd.add(a.get("assets"));
        }
        cmd.addAll(List.of("-I", a.get("frameworkRes"), "-J", rJava.toString(), "-F", a.get("apk")));
        if (!packages.isEmpty()) {
            cmd.add("--extra-packages");
            cmd.add(String.join(":", packages));
        }
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        int rc = p.waitFor();
        if (rc != 0) {
            throw new IllegalStateException("aapt failed with exit code " + rc);
        }
    }

    /** The AARs of one directory, sorted so that every build sees them in the same order. */
    static List<Path> list(Path dir) throws IOException {
        if (!Files.isDirectory(dir)) {
            return List.of();
        }
        try (Stream<Path> s = Files.list(dir)) {
            return s.filter(f -> f.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
        }
    }

    /** Copies the entries of classes.jar and libs/*.jar inside the AAR into the class directory. */
    static void unpackClasses(Path aar, Path out) throws IOException {
        try (ZipFile zip = new ZipFile(aar.toFile())) {
            for (ZipEntry e : Collections.list(zip.entries())) {
                String n = e.getName();
                if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                    try (ZipInputStream jar = new ZipInputStream(zip.getInputStream(e))) {
                        ZipEntry c;
                        while ((c = jar.getNextEntry()) != null) {
                            if (c.isDirectory() || c.getName().startsWith("META-INF/")) {
                                continue;
                            }
                            Path target = out.resolve(c.getName()).normalize();
                            Files.createDirectories(target.getParent());
                            Files.copy(jar, target, StandardCopyOption.REPLACE_EXISTING);
                        }
                    }
                }
            }
        }
    }

    /** Extracts res/** of the AAR into dir and returns the package its manifest names. */
    static String unpackResources(Path aar, Path dir) throws IOException {
        String pkg = null;
        try (ZipFile zip = new ZipFile(aar.toFile())) {
            for (ZipEntry e : Collections.list(zip.entries())) {
                String n = e.getName();
                if (n.equals("AndroidManifest.xml")) {
                    String xml = new String(zip.getInputStream(e).readAllBytes(), "UTF-8");
                    Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(xml);
                    if (m.find()) {
                        pkg = m.group(1);
                    }
                } else if (n.startsWith("res/") && !e.isDirectory()) {
                    Path target = dir.resolve(n).normalize();
                    Files.createDirectories(target.getParent());
                    try (InputStream in = zip.getInputStream(e)) {
                        Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            }
        }
        return pkg;
    }
}
