// Stand-in for the Paper server (stubs/): only what BELVELIX Clear, bStats and the tests call; not in the plug-in jar.
package org.bukkit;

public enum Material {
    ARROW,
    BARRIER,
    BLAZE_ROD,
    BOOK,
    BUCKET,
    CLOCK,
    COMPARATOR,
    COMPASS,
    DIAMOND_SWORD,
    EMERALD,
    END_STONE,
    FEATHER,
    GRASS_BLOCK,
    GRAY_DYE,
    HOPPER,
    LAVA_BUCKET,
    LIME_DYE,
    MUSIC_DISC_CAT,
    NETHERRACK,
    NETHER_STAR,
    PAPER,
    REDSTONE,
    STICK,
    TNT,
    WATER_BUCKET
}
