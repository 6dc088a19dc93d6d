// Stand-in for the Paper server (stubs/): only what BELVELIX Clear, bStats and the tests call; not in the plug-in jar.
package stub.server;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

/** An online player: permissions (op, or granted one by one), what it is sent, and its open inventory view. */
public final class StubPlayer extends StubSender implements Player {

    private final UUID uniqueId = UUID.randomUUID();
    private final Location location;
    private final Set<String> permissions = new HashSet<>();
    private boolean op;
    private String customName;
    private int ticksLived;
    private InventoryView openView;

    StubPlayer(String name, Location location) {
        super(name);
        this.location = location;
    }

    public void setOp(boolean value) {
        this.op = value;
    }

    public void grant(String permission) {
        permissions.add(permission);
    }

    @Override
    public boolean hasPermission(String name) {
        // Op grants every name here, and a non-op holds only what was granted. On Bukkit, the
        // defaults of declared permissions also apply, so some nodes are held by everyone and some
        // are withheld even from ops.
        return op || permissions.contains(name);
    }

    @Override
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        receive("sound", sound.name() + " " + volume + " " + pitch);
    }

    @Override
    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        receive("title", title);
    }

    @Override
    public void sendActionBar(String message) {
        receive("actionbar", message);
    }

    @Override
    public InventoryView openInventory(Inventory inventory) {
        HumanEntity player = this;
        openView = new InventoryView() {
            @Override
            public Inventory getTopInventory() {
                return inventory;
            }

            @Override
            public HumanEntity getPlayer() {
                return player;
            }

            @Override
            public String getTitle() {
                return ((StubInventory) inventory).getTitle();
            }
        };
        return openView;
    }

    @Override
    public void closeInventory() {
        openView = null;
    }

    @Override
    public InventoryView getOpenInventory() {
        // This is null when nothing is open, whereas Bukkit then returns the view of the player's
        // own inventory.
        return openView;
    }

    @Override
    public UUID getUniqueId() {
        return uniqueId;
    }

    @Override
    public EntityType getType() {
        return EntityType.PLAYER;
    }

    @Override
    public World getWorld() {
        return location.getWorld();
    }

    @Override
    public Location getLocation() {
        return location.clone();
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException("Cannot remove a player");
    }

    @Override
    public boolean isDead() {
        return false;
    }

    @Override
    public String getCustomName() {
        return customName;
    }

    @Override
    public void setCustomName(String name) {
        this.customName = name;
    }

    @Override
    public int getTicksLived() {
        return ticksLived;
    }

    @Override
    public void setTicksLived(int value) {
        this.ticksLived = value;
    }
}
