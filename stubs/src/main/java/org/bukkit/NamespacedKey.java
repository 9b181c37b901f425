/* Stand-in for the game server's API, written from this plugin's calls; not the real server. */
package org.bukkit;

import java.util.Locale;

import org.bukkit.plugin.Plugin;

/** A namespace:key pair, such as minecraft:sharpness or enchantingrework:reusable_book. */
public record NamespacedKey(String namespace, String key) {
    public static final String MINECRAFT = "minecraft";

    public NamespacedKey(Plugin plugin, String key) {
        this(plugin.getName().toLowerCase(Locale.ROOT), key);
    }

    public static NamespacedKey minecraft(String key) { return new NamespacedKey(MINECRAFT, key); }

    /** "ns:key", or a bare "key" in the minecraft namespace; null when either part has bad characters. */
    public static NamespacedKey fromString(String text) {
        int colon = text.indexOf(':');
        String ns = colon <= 0 ? MINECRAFT : text.substring(0, colon);
        String key = text.substring(colon + 1);
        return ns.matches("[a-z0-9._-]+") && key.matches("[a-z0-9/._-]+") ? new NamespacedKey(ns, key) : null;
    }

    public String getKey() { return key; }

    @Override
    public String toString() { return namespace + ":" + key; }
}
