/* Stand-in for the game server's API, written from this plugin's calls; not the real server. */
package org.bukkit.event.inventory;

import java.util.Set;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

/** The cursor stack spread over the given raw slots of a view. */
public class InventoryDragEvent extends Event implements Cancellable {
    private final InventoryView view;
    private final Set<Integer> rawSlots;

    public InventoryDragEvent(InventoryView view, Set<Integer> rawSlots) {
        this.view = view;
        this.rawSlots = rawSlots;
    }

    /** The top inventory of the view. */
    public Inventory getInventory() { return view.getTopInventory(); }

    public Set<Integer> getRawSlots() { return rawSlots; }
}
