// Stand-in for the Paper server (stubs/): only what BELVELIX Clear, bStats and the tests call; not in the plug-in jar.
package stub.server;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;

/** A command sender that keeps what it is sent, as "kind: text", and prints it on the console. */
public abstract class StubSender implements CommandSender {

    private final String name;
    private final List<String> received = new CopyOnWriteArrayList<>();

    protected StubSender(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void sendMessage(String message) {
        receive("chat", message);
    }

    protected void receive(String kind, String text) {
        received.add(kind + ": " + text);
        System.out.println("[" + name + " " + kind + "] " + ChatColor.stripColor(text));
    }

    public List<String> getReceived() {
        return received;
    }
}
