/* Stand-in for the game server's API, written from this plugin's calls; not the real server. */
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/** A click at a raw slot of a view: the top inventory's slots first, then the player's. */
public class InventoryClickEvent extends Event implements Cancellable {
    private final InventoryView view;
    private final int rawSlot;
    private final ClickType click;
    private final int hotbarButton;

    public InventoryClickEvent(InventoryView view, int rawSlot, ClickType click, int hotbarButton) {
        this.view = view;
        this.rawSlot = rawSlot;
        this.click = click;
        this.hotbarButton = hotbarButton;
    }

    public InventoryView getView() { return view; }

    public HumanEntity getWhoClicked() { return view.getPlayer(); }

    public int getRawSlot() { return rawSlot; }

    /** Null for a click outside both inventories. */
    public Inventory getClickedInventory() { return view.getInventory(rawSlot); }

    public ItemStack getCurrentItem() { return getClickedInventory().getItem(view.convertSlot(rawSlot)); }

    public void setCurrentItem(ItemStack item) { getClickedInventory().setItem(view.convertSlot(rawSlot), item); }

    public ItemStack getCursor() { return view.getPlayer().getItemOnCursor(); }

    public ClickType getClick() { return click; }

    public boolean isShiftClick() { return click == ClickType.SHIFT_LEFT || click == ClickType.SHIFT_RIGHT; }

    public boolean isRightClick() { return click == ClickType.RIGHT || click == ClickType.SHIFT_RIGHT; }

    /** The hotbar slot of a NUMBER_KEY click, else -1. */
    public int getHotbarButton() { return click == ClickType.NUMBER_KEY ? hotbarButton : -1; }

    public InventoryAction getAction() {
        return switch (click) {
            case DOUBLE_CLICK -> InventoryAction.COLLECT_TO_CURSOR;
            case NUMBER_KEY -> InventoryAction.HOTBAR_SWAP;
            case SHIFT_LEFT, SHIFT_RIGHT -> InventoryAction.MOVE_TO_OTHER_INVENTORY;
            default -> InventoryAction.UNKNOWN;
        };
    }
}
