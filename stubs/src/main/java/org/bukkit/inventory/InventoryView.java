/* Stand-in for the game server's API, written from this plugin's calls; not the real server. */
package org.bukkit.inventory;

import org.bukkit.entity.Player;

/**
 * An open window: the top inventory above the player's own. Raw slots number the top
 * inventory's slots first, then the player's 36 in order.
 */
public class InventoryView {
    private final Inventory top;
    private final Player player;

    public InventoryView(Inventory top, Player player) {
        this.top = top;
        this.player = player;
    }

    public Inventory getTopInventory() { return top; }

    public Inventory getBottomInventory() { return player.getInventory(); }

    public Player getPlayer() { return player; }

    /** The inventory a raw slot lies in, or null outside both. */
    public Inventory getInventory(int rawSlot) {
        if (rawSlot < 0) return null;
        if (rawSlot < top.getSize()) return top;
        return rawSlot < top.getSize() + getBottomInventory().getSize() ? getBottomInventory() : null;
    }

    /** The slot index within the inventory that holds the raw slot. */
    public int convertSlot(int rawSlot) {
        return rawSlot < top.getSize() ? rawSlot : rawSlot - top.getSize();
    }
}
