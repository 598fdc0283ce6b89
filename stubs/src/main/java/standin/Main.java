// Stand-in server: the start. "java standin.Main <folder> [--with Name,Name] [plug-in jars …]" copies the jars into
// <folder>/plugins, starts the server there with the named plug-in stand-ins and reads console lines from standard input.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

public final class Main {
    private Main() {
    }

    public static void main(String[] args) throws Exception {
        File root = new File(args.length > 0 ? args[0] : "run");
        File plugins = new File(root, "plugins");
        plugins.mkdirs();
        String[] standIns = {};
        for (int i = 1; i < args.length; i++) {
            if (args[i].equals("--with")) {
                standIns = args[++i].split(",");
                continue;
            }
            File jar = new File(args[i]);
            Files.copy(jar.toPath(), new File(plugins, jar.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        StandInServer server = StandInServer.start(root, System.out, List.of(), standIns);
        server.print("[Server] ready; type a verb (see the README), 'stop' to end");
        new Console(server).run(new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)));
        server.stop();
    }
}
