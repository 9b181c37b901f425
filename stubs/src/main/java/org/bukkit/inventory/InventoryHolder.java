/* Stand-in for the game server's API, written from this plugin's calls; not the real server. */
package org.bukkit.inventory;

public interface InventoryHolder {
    Inventory getInventory();
}
