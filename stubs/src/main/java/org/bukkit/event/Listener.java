/* Stand-in for the game server's API, written from this plugin's calls; not the real server. */
package org.bukkit.event;

/** A class whose @EventHandler methods the plugin manager calls. */
public interface Listener {}
