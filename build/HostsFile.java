/*
 * Scans every .java file under the source folder for http and https addresses and gathers their
 * host names into one sorted, de-duplicated set that always holds localhost. Both output files are
 * written from that one set, so the hosts file and the certificate names always agree.
 */
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * Build helper, run by the pom as a single-file program:
 *   java build/HostsFile.java SRC_DIR OUT_DIR
 * Collects every host name that an http(s) address in SRC_DIR names and writes
 *  - OUT_DIR/hosts: each name on 127.0.0.1 (handed to the JVM with -Djdk.net.hosts.file), and
 *  - OUT_DIR/hosts.properties: tls.san=dns:NAME,... for the backend stand-in's self-signed certificate.
 */
public class HostsFile {
    private static final Pattern URL = Pattern.compile("https?://([A-Za-z0-9.-]+)");

    public static void main(String[] args) throws IOException {
        Set<String> hosts = new TreeSet<>(Set.of("localhost"));
        try (Stream<Path> s = Files.walk(Path.of(args[0]))) {
            // Looping over the stream's iterator instead of using forEach lets the IOException of
            // readString leave main, rather than needing a wrapper inside a lambda.
            for (Path p : (Iterable<Path>) s.filter(f -> f.toString().endsWith(".java"))::iterator) {
                Matcher matcher = URL.matcher(Files.readString(p));
                while (matcher.find()) {
                    hosts.add(matcher.group(1).toLowerCase());
                }
            }
        }
        Path out = Files.createDirectories(Path.of(args[1]));
        StringBuilder file = new StringBuilder();
        StringBuilder san = new StringBuilder("tls.san=ip:127.0.0.1");
        for (String host : hosts) {
            file.append("127.0.0.1 ").append(host).append('\n');
            san.append(",dns:").append(host);
        }
        Files.writeString(out.resolve("hosts"), file);
        Files.writeString(out.resolve("hosts.properties"), san.append('\n'));
        System.out.println("[hosts] " + hosts.size() + " host names -> 127.0.0.1");
    }
}
