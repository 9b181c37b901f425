/* Stand-in for the game server's API, written from this plugin's calls; not the real server. */
package org.bukkit.plugin;

public interface Plugin {
    String getName();
}
