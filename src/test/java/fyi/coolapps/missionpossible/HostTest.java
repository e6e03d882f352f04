/*
 * Base of the tests: a stand-in server in a temporary folder, the plug-in loaded from the test class
 * path as the server would load its jar, and console lines run against it.
 */
package fyi.coolapps.missionpossible;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

import standin.Host;

abstract class HostTest {

    /** Settings that make targets exact and keep the usage report off. */
    static final String QUIET = "variety:\n  target-variation: 0\nperiods:\n  scale-late-joiners: false\ntelemetry:\n  enabled: false\n";

    @TempDir
    File dir;
    Host host;
    /** All the server printed since it started. */
    ByteArrayOutputStream log;

    /**
     * Writes config.yml and missions.yml when given (null: the plug-in writes its own), starts the
     * server, runs the {@code first} console lines (e.g. installing another plug-in) and loads the plug-in.
     */
    MissionPossible start(String config, String missions, String... first) throws IOException {
        File data = new File(dir, "plugins/MissionPossible");
        data.mkdirs();
        if (config != null) Files.writeString(new File(data, "config.yml").toPath(), config);
        if (missions != null) Files.writeString(new File(data, "missions.yml").toPath(), missions);
        log = new ByteArrayOutputStream();
        host = new Host(dir, new PrintStream(log, true, StandardCharsets.UTF_8));
        run(first);
        return (MissionPossible) host.load();
    }

    /** One daily mission of a single goal, as missions.yml text. */
    static String daily(String id, String goal) {
        return "missions:\n  " + id + ":\n    period: daily\n    goals:\n    - {" + goal + "}\n";
    }

    /** Runs console lines and returns all they printed. */
    String run(String... lines) {
        StringBuilder out = new StringBuilder();
        for (String line : lines) out.append(host.run(line));
        return out.toString();
    }

    @AfterEach
    void stopServer() {
        if (host != null) host.stop();
    }
}
