/* Stand-in for the game server's API, written from this plugin's calls; not the real server. */
package org.bukkit.inventory;

import java.util.HashMap;

import org.bukkit.Material;

/** A fixed number of slots, each holding a stack or null. */
public class Inventory {
    private final InventoryHolder holder;
    private final ItemStack[] items;
    private final String title;

    public Inventory(InventoryHolder holder, int size, String title) {
        this.holder = holder;
        this.items = new ItemStack[size];
        this.title = title;
    }

    public InventoryHolder getHolder() { return holder; }

    public int getSize() { return items.length; }

    public String getTitle() { return title; }

    public ItemStack getItem(int slot) { return items[slot]; }

    public void setItem(int slot, ItemStack item) { items[slot] = item; }

    /**
     * Tops up similar stacks first, then fills empty slots; returns what did not fit, by the
     * index of the stack given.
     */
    public HashMap<Integer, ItemStack> addItem(ItemStack... stacks) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int i = 0; i < stacks.length; i++) {
            ItemStack stack = stacks[i];
            int amount = stack.getAmount();
            for (int pass = 0; pass < 2; pass++) {
                for (int s = 0; s < items.length && amount > 0; s++) {
                    boolean empty = items[s] == null || items[s].getType() == Material.AIR;
                    if (pass == 0 ? empty || !items[s].isSimilar(stack) : !empty) continue;
                    int have = empty ? 0 : items[s].getAmount();
                    int move = Math.min(amount, stack.getMaxStackSize() - have);
                    if (move <= 0) continue;
                    if (empty) items[s] = stack.clone();
                    items[s].setAmount(have + move);
                    amount -= move;
                }
            }
            if (amount > 0) {
                ItemStack rest = stack.clone();
                rest.setAmount(amount);
                left.put(i, rest);
            }
        }
        return left;
    }
}
