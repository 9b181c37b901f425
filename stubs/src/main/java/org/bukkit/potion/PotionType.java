/* Stand-in for the game server's API, written from this plugin's calls; not the real server. */
package org.bukkit.potion;

/** The base types of brewed potions. */
public enum PotionType {
    WATER, MUNDANE, THICK, AWKWARD, NIGHT_VISION, INVISIBILITY, LEAPING, FIRE_RESISTANCE, SWIFTNESS,
    SLOWNESS, TURTLE_MASTER, WATER_BREATHING, HEALING, HARMING, POISON, REGENERATION, STRENGTH,
    WEAKNESS, LUCK, SLOW_FALLING, WIND_CHARGED, WEAVING, OOZING, INFESTED
}
