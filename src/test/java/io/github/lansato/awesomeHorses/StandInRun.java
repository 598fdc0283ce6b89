package io.github.lansato.awesomeHorses;

import java.io.ByteArrayOutputStream;
import io.github.lansato.awesomeHorses.mount.MountService;
import io.github.lansato.awesomeHorses.mount.SummonedMount;
import io.github.lansato.awesomeHorses.mount.model.Mount;
import io.github.lansato.awesomeHorses.persistence.Database;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.UUID;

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

    /** Writes the plug-in's config.yml in a server folder (before a start, or before /ah reload); keys left out keep their defaults. */
    public static void writeConfig(File folder, String yaml) throws IOException {
        File config = new File(folder, "plugins/AwesomeHorses/config.yml");
        config.getParentFile().mkdirs();
        Files.writeString(config.toPath(), yaml);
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

    public Database database() {
        return plugin().services().get(Database.class);
    }

    /** The mount's row as the plug-in's store holds it. */
    public Mount stored(UUID mountId) {
        return database().mounts().findById(mountId).orElseThrow();
    }

    public UUID id(String player) {
        return server.getPlayerExact(player).getUniqueId();
    }

    /** The player's active summoned mount, or null. */
    public SummonedMount activeMount(String player) {
        return plugin().services().get(MountService.class).activeMount(id(player));
    }

    @Override
    public void close() throws Exception {
        server.stop();
    }
}
