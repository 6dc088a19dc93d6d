// Stand-in for the Paper server (stubs/): only what BELVELIX Clear, bStats and the tests call; not in the plug-in jar.
package org.bukkit.entity;

public enum EntityType {
    ITEM(Item.class),
    PLAYER(Player.class),
    ZOMBIE(Zombie.class),
    COW(Cow.class),
    PIG(Pig.class),
    WOLF(Wolf.class),
    WITHER(Wither.class),
    ARMOR_STAND(ArmorStand.class),
    MINECART(Minecart.class);

    private final Class<? extends Entity> clazz;

    EntityType(Class<? extends Entity> clazz) {
        this.clazz = clazz;
    }

    public Class<? extends Entity> getEntityClass() {
        return clazz;
    }
}
