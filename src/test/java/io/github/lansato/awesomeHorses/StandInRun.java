package io.github.lansato.awesomeHorses;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import standin.Console;
import standin.StandInServer;

/** The plug-in from target/classes, enabled on the stand-in server in a folder and driven by console lines. */
public final class StandInRun implements AutoCloseable {
    public final StandInServer server;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final Console console;

    /** @param standIns other plug-ins' stand-ins to load beside it (standin/plugins/&lt;name&gt;.yml) */
    public StandInRun(File folder, String... standIns) throws Exception {
        server = StandInServer.start(folder, new PrintStream(out, true, StandardCharsets.UTF_8),
                List.of(new File("target/classes")), standIns);
        console = new Console(server);
    }

    /** Runs console lines as typed and returns what was printed while they ran. */
    public String run(String... lines) {
        int from = out.size();
        for (String line : lines) {
            console.execute(line);
        }
        byte[] all = out.toByteArray();
        return new String(all, from, all.length - from, StandardCharsets.UTF_8);
    }

    /** Everything printed since the start. */
    public String output() {
        return out.toString(StandardCharsets.UTF_8);
    }

    public AwesomeHorses plugin() {
        return (AwesomeHorses) server.getPluginManager().getPlugin("AwesomeHorses");
    }

    @Override
    public void close() throws Exception {
        server.stop();
    }
}
