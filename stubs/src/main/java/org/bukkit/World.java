/* Stand-in for the game server's API, written from this plugin's calls; not the real server. */
package org.bukkit;

import org.bukkit.inventory.ItemStack;

/** The one world: an item dropped in it is reported on the server's output. */
public class World {
    private final Server server;

    public World(Server server) { this.server = server; }

    public void dropItemNaturally(Location location, ItemStack item) {
        server.print("dropped " + item + " at " + location);
    }
}
