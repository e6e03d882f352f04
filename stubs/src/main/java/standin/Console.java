/* Stand-in server: the console entry point, reading verbs from standard input. */
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/** Runs a plug-in jar on a stand-in server: java -jar standin-server-0.1.0-all.jar plugin.jar. */
public final class Console {
    private Console() {}

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: java -jar standin-server-0.1.0-all.jar <plug-in jar>");
            System.exit(2);
        }
        Host host = new Host(new File("."), System.out);
        host.load(new File(args[0]));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) host.run(line);
        host.stop();
    }
}
