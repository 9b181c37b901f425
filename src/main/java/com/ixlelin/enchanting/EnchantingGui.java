package com.ixlelin.enchanting;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Fully custom enchanting GUI.
 *
 * <h2>Slot layout (6 rows)</h2>
 * <pre>
 *   Forge   (ingredients)  slots 2,3,4    -> output at slot 7
 *   Lapis                  slot 12
 *   Apply                  slots 38,40    -> output at slot 43
 * </pre>
 *
 * <p>All other slots are filled with decorative panes and labels.
 */
public final class EnchantingGui implements InventoryHolder {

    /**
     * 54 slots make 6 rows of 9, so slot = row * 9 + column. LAPIS_SLOT 12 is row 1, column 3,
     * directly under forge slot 3.
     */
    public static final int SIZE = 54;
    public static final String TITLE = ChatColor.DARK_PURPLE + "Enchanting Rework";

    // Forge ingredient, lapis and output slots.
    public static final int[] FORGE_SLOTS = {2, 3, 4};
    public static final int LAPIS_SLOT = 12;
    public static final int FORGE_RESULT = 7;

    // Apply row.
    public static final int APPLY_TARGET = 38;   // item to enchant
    public static final int APPLY_BOOK = 40;      // enchanted book
    public static final int APPLY_RESULT = 43;    // enchanted item out

    /** Slots the player may place items into. */
    public static final Set<Integer> INPUT_SLOTS = new HashSet<>(Arrays.asList(
            FORGE_SLOTS[0], FORGE_SLOTS[1], FORGE_SLOTS[2], LAPIS_SLOT, APPLY_TARGET, APPLY_BOOK));

    /** Output-only slots. */
    public static final Set<Integer> RESULT_SLOTS = new HashSet<>(Arrays.asList(
            FORGE_RESULT, APPLY_RESULT));

    /**
     * The holder is this GUI, so the inventory can be traced back to it through getHolder().
     */
    private final Inventory inventory = Bukkit.createInventory(this, SIZE, TITLE);

    public EnchantingGui() {
        decorate();
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }

    /**
     * Order matters: the filler first covers all 54 slots, then the working slots are cleared.
     * Reversing these steps would bury the inputs and outputs under panes.
     */
    private void decorate() {
        ItemStack filler = pane(Material.GRAY_STAINED_GLASS_PANE, " ");
        for (int i = 0; i < SIZE; i++) inventory.setItem(i, filler);

        // Forge input and lapis: plain slots over the filler.
        for (int s : FORGE_SLOTS) inventory.setItem(s, null);
        inventory.setItem(LAPIS_SLOT, null);

        // Forge output starts empty.
        inventory.setItem(FORGE_RESULT, null);

        // Apply row slots.
        inventory.setItem(APPLY_TARGET, null);
        inventory.setItem(APPLY_BOOK, null);
        inventory.setItem(APPLY_RESULT, null);

        // Forge instructions and arrow.
        inventory.setItem(0, label(Material.BOOKSHELF, ChatColor.LIGHT_PURPLE + "Book Forge",
                ChatColor.GRAY + "Place a recipe's ingredients in",
                ChatColor.GRAY + "the three slots to the right.",
                ChatColor.GRAY + "Ingredients are a blueprint and",
                ChatColor.GREEN + "are NOT consumed.",
                ChatColor.GRAY + "Add lapis below, then take the",
                ChatColor.GRAY + "minted book from the output."));
        inventory.setItem(6, arrow());

        // Lapis guide is decorative only.
        inventory.setItem(9, label(Material.LAPIS_LAZULI, ChatColor.AQUA + "Lapis",
                ChatColor.GRAY + "Put lapis in the slot to the right.",
                ChatColor.GRAY + "Some lapis is consumed when you",
                ChatColor.GRAY + "mint a book (see the recipe)."));

        // Row 5 (slots 36-44) is the apply workbench, with a divider row above.
        ItemStack divider = pane(Material.PURPLE_STAINED_GLASS_PANE, " ");
        // Slots 27-35 are the fourth row, which divides the forge area from the apply row at
        // 36-44.
        for (int i = 27; i < 36; i++) inventory.setItem(i, divider);

        inventory.setItem(36, label(Material.ENCHANTING_TABLE, ChatColor.LIGHT_PURPLE + "Apply",
                ChatColor.GRAY + "Put the item to enchant on the left",
                ChatColor.GRAY + "and an enchanted book on the right.",
                ChatColor.GRAY + "Take the enchanted item from the output.",
                ChatColor.GRAY + "Costs a flat level fee.",
                ChatColor.GREEN + "Reusable books are not consumed."));
        inventory.setItem(42, arrow());
    }

    private static ItemStack arrow() {
        return label(Material.ARROW, ChatColor.YELLOW + "->",
                ChatColor.GRAY + "Result appears here.");
    }

    /** A named filler pane. */
    private static ItemStack pane(Material m, String name) {
        ItemStack it = new ItemStack(m);
        ItemMeta meta = it.getItemMeta();
        // Meta may be null for some materials; then the plain stack is returned unnamed.
        if (meta != null) {
            meta.setDisplayName(name);
            it.setItemMeta(meta);
        }
        return it;
    }

    private static ItemStack label(Material m, String name, String... lore) {
        ItemStack it = new ItemStack(m);
        ItemMeta meta = it.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(name);
            // Lore is set only when lines are given; arrow() passes one line.
            if (lore.length > 0) meta.setLore(Arrays.asList(lore));
            it.setItemMeta(meta);
        }
        return it;
    }

    public void open(Player player) {
        player.openInventory(inventory);
    }
}
