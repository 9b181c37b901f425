/* Stand-in for the game server's API, written from this plugin's calls; not the real server. */
package org.bukkit.potion;

public class PotionEffectType {
    private final String name;

    public PotionEffectType(String name) { this.name = name; }

    public String getName() { return name; }
}
