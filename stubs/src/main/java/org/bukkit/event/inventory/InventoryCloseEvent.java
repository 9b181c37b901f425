/* Stand-in for the game server's API, written from this plugin's calls; not the real server. */
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

public class InventoryCloseEvent extends Event {
    private final InventoryView view;

    public InventoryCloseEvent(InventoryView view) { this.view = view; }

    /** The top inventory of the closed view. */
    public Inventory getInventory() { return view.getTopInventory(); }

    public HumanEntity getPlayer() { return view.getPlayer(); }
}
