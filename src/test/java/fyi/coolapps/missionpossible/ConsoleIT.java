/*
 * The stand-in server started the README's way, with the built plug-in jar, runs the
 * README's example session typed on its console.
 */
package fyi.coolapps.missionpossible;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConsoleIT {

    @TempDir
    File dir;

    @Test
    void typedSessionCompletesAMissionAndSavesOnStop() throws Exception {
        Process server = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-Dmissionpossible.telemetryUrl=http://127.0.0.1:9/telemetry", "-jar",
                new File("stubs/target/standin-server-0.1.0-all.jar").getAbsolutePath(),
                new File("target/missionpossible-0.1.0.jar").getAbsolutePath())
                .directory(dir).redirectErrorStream(true).start();
        // Closing the stream ends console input after stop, so the server is not left waiting for
        // more lines.
        try (OutputStream in = server.getOutputStream()) {
            // daily-walk comes from the default missions.yml, and 1700 blocks is enough to finish
            // it, as the title check shows.
            in.write("join Alex\nmissions set Alex daily daily-walk\nwalk Alex 1700\nxp Alex\nstop\n".getBytes(StandardCharsets.UTF_8));
        }
        // Reads until the server closes its output on exit.
        String out = new String(server.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(0, server.waitFor(), out);
        assertTrue(out.contains("Mission Possible 0.1.0 | free"), out);
        assertTrue(out.contains("[Alex] [Missions] New daily mission: Walk"), out);
        assertTrue(out.contains("[Alex title] Mission complete!"), out);
        assertTrue(out.contains("[Alex] [Missions] Your daily mission pays"), out);
        // The XP line must show a number starting with a non-zero digit, so some XP was paid.
        assertTrue(out.matches("(?s).*\\[Alex xp] [1-9].*"), out);
        // StartTest.id gives the UUID that names Alex's file; the file's contents after stop prove
        // the save on stop.
        String saved = Files.readString(new File(dir, "plugins/MissionPossible/players/"
                + StartTest.id("Alex") + ".yml").toPath());
        assertTrue(saved.contains("daily-walk") && saved.contains("done: true"), saved);
    }
}
