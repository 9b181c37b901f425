/* Stand-in for the game server's API, written from this plugin's calls; not the real server. */
package org.bukkit.inventory;

/** A player's 36 slots; 0 to 8 are the hotbar, and slot 0 is the hand. */
public class PlayerInventory extends Inventory {
    public PlayerInventory() { super(null, 36, "Inventory"); }
}
