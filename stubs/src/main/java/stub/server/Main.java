// Stand-in for the Paper server (stubs/): only what BELVELIX Clear, bStats and the tests call; not in the plug-in jar.
package stub.server;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

import org.bukkit.plugin.Plugin;

import stub.license.LicenseServer;

/**
 * The start: the licence server stand-in, then the server with one world; loads the plug-in jar named by the first
 * argument as Paper does, enables it, ticks, and dispatches each line of standard input as the console until "stop".
 */
public final class Main {

    private Main() {
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] [%3$s] %5$s%6$s%n");
        LicenseServer.start(LicenseServer.DEFAULT_PORT);
        StubServer server = new StubServer(new File("."));
        Plugin plugin = server.getPluginManager().loadPlugin(new File(args[0]));
        server.getPluginManager().enablePlugin(plugin);
        server.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            if (!line.isBlank()) {
                server.dispatchCommand(server.getConsoleSender(), line);
            }
        }
        server.shutdown();
        System.exit(0);
    }
}
