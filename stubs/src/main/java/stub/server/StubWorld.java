// Stand-in for the Paper server (stubs/): only what BELVELIX Clear, bStats and the tests call; not in the plug-in jar.
package stub.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.Chunk;
import org.bukkit.Difficulty;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/** A world that holds players and entities; its loaded chunks are those where they stand. */
public final class StubWorld implements World {

    private final String name;
    private final Environment environment;
    private final List<Entity> entities = new CopyOnWriteArrayList<>();

    StubWorld(String name, Environment environment) {
        this.name = name;
        this.environment = environment;
    }

    void addEntity(Entity entity) {
        entities.add(entity);
    }

    void removeEntity(Entity entity) {
        entities.remove(entity);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Environment getEnvironment() {
        return environment;
    }

    @Override
    public Difficulty getDifficulty() {
        // This is fixed whatever the world, whereas Paper returns the difficulty the world is set
        // to.
        return Difficulty.NORMAL;
    }

    @Override
    public List<Entity> getEntities() {
        return new ArrayList<>(entities);
    }

    @Override
    public List<Player> getPlayers() {
        List<Player> players = new ArrayList<>();
        for (Entity entity : entities) {
            if (entity instanceof Player) {
                players.add((Player) entity);
            }
        }
        return players;
    }

    /**
     * Only chunks that hold an entity count as loaded, and each call builds new chunk objects; on
     * Paper, loaded chunks do not depend on entities.
     */
    @Override
    public Chunk[] getLoadedChunks() {
        Map<List<Integer>, List<Entity>> chunks = new LinkedHashMap<>();
        for (Entity entity : entities) {
            Location location = entity.getLocation();
            chunks.computeIfAbsent(List.of(location.getBlockX() >> 4, location.getBlockZ() >> 4), key -> new ArrayList<>()).add(entity);
        }
        List<Chunk> loaded = new ArrayList<>();
        chunks.forEach((key, inside) -> loaded.add(new StubChunk(this, key.get(0), key.get(1), inside.toArray(new Entity[0]))));
        return loaded.toArray(new Chunk[0]);
    }

    @Override
    public Entity spawnEntity(Location location, EntityType type) {
        Entity entity = StubEntity.spawn(this, location, type);
        entities.add(entity);
        return entity;
    }

    @Override
    public Item dropItem(Location location, ItemStack item) {
        // The ItemStack is ignored, so the spawned item holds no stack, unlike on Bukkit, where it
        // carries the one given.
        return (Item) spawnEntity(location, EntityType.ITEM);
    }

    private record StubChunk(World world, int x, int z, Entity[] entities) implements Chunk {

        @Override
        public int getX() {
            return x;
        }

        @Override
        public int getZ() {
            return z;
        }

        @Override
        public World getWorld() {
            return world;
        }

        @Override
        public Entity[] getEntities() {
            return entities.clone();
        }
    }
}
