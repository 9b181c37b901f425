/*
 * Fires inventory and interact events through the plugin manager at a GUI opened with /enchanting,
 * then reads slots, cursor, levels and the captured output. In the layout the tests use, slots 2
 * to 4 are forge inputs and 12 holds lapis. Slot 7 is the forge's preview and output; 38 is the
 * apply target, 40 the apply book and 43 the apply preview. Raw slots 54 to 58 reach the player's
 * inventory slots 0 to 4. Minted books and enchanted gear go into the player's inventory, where
 * the tests find them in slot 0.
 */
package com.ixlelin.enchanting;

import static org.bukkit.Material.DIAMOND_SWORD;
import static org.bukkit.Material.DIRT;
import static org.bukkit.Material.ENCHANTING_TABLE;
import static org.bukkit.Material.LAPIS_LAZULI;
import static org.bukkit.Material.STONE;
import static org.bukkit.event.inventory.ClickType.DOUBLE_CLICK;
import static org.bukkit.event.inventory.ClickType.LEFT;
import static org.bukkit.event.inventory.ClickType.NUMBER_KEY;
import static org.bukkit.event.inventory.ClickType.RIGHT;
import static org.bukkit.event.inventory.ClickType.SHIFT_LEFT;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.EnchantmentStorageMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.junit.jupiter.api.Test;

/** The table, the GUI's item moves, the forge, the apply bench and closing, driven by events. */
class GuiTest extends ServerTestBase {

    /**
     * Returns whether the plugin cancelled the right-click, which is how it replaces the vanilla
     * table screen.
     */
    private boolean rightClickTable(Player p, ItemStack inHand) {
        PlayerInteractEvent e = new PlayerInteractEvent(p, Action.RIGHT_CLICK_BLOCK, inHand, new Block(ENCHANTING_TABLE));
        server.getPluginManager().callEvent(e);
        return e.isCancelled();
    }

    /**
     * Arguments alternate key and level, so they must come in pairs; levels are stored without the
     * enchant's level limit.
     */
    private static ItemStack book(Object... keysAndLevels) {
        ItemStack book = new ItemStack(Material.ENCHANTED_BOOK);
        EnchantmentStorageMeta meta = (EnchantmentStorageMeta) book.getItemMeta();
        for (int i = 0; i < keysAndLevels.length; i += 2) meta.addStoredEnchant(ench((String) keysAndLevels[i]), (Integer) keysAndLevels[i + 1], true);
        book.setItemMeta(meta);
        return book;
    }

    /**
     * The three ingredients of the bundled keen recipe, one per input slot.
     */
    private void placeKeenRecipe() {
        place(alex, 2, item(Material.PITCHER_PLANT, 1));
        place(alex, 3, item(Material.NAUTILUS_SHELL, 1));
        place(alex, 4, item(Material.PRISMARINE_CRYSTALS, 1));
    }

    @Test
    void rightClickingATableOpensTheGuiInsteadOfTheVanillaScreen() throws Exception {
        Player bob = new Player(server, "Bob", false);
        // A sneaking player is not intercepted, even holding an item.
        bob.setSneaking(true);
        assertFalse(rightClickTable(bob, item(STONE, 1)));
        bob.setSneaking(false);
        // Without enchanting.use the click is not cancelled and no GUI opens.
        bob.setPermission("enchanting.use", false);
        assertFalse(rightClickTable(bob, null));
        assertNull(bob.getOpenInventory());

        // Alex, holding stone, is intercepted: the GUI opens and the table sound plays.
        assertTrue(rightClickTable(alex, item(STONE, 1)));
        assertInstanceOf(EnchantingGui.class, alex.getOpenInventory().getTopInventory().getHolder());
        assertSaid("Alex [sound] BLOCK_ENCHANTMENT_TABLE_USE");

        // With interception off the table behaves as vanilla.
        config("intercept-enchanting-table: false\n");
        assertFalse(rightClickTable(alex, null));
    }

    @Test
    void clicksPickUpPlaceSplitMergeAndSwapInInputSlotsOnly() {
        Inventory gui = openGui(alex);
        alex.setItemOnCursor(item(STONE, 5));
        // The plugin cancels the click and makes the move itself: a right-click with 5 stone on
        // the cursor places one, leaving slot 1 and cursor 4.
        assertTrue(click(alex, 2, RIGHT).isCancelled());
        assertEquals(1, gui.getItem(2).getAmount());
        assertEquals(4, alex.getItemOnCursor().getAmount());
        // Left-click merges the rest: slot 5, cursor empty.
        click(alex, 2, LEFT);
        assertEquals(5, gui.getItem(2).getAmount());
        assertNull(alex.getItemOnCursor());
        // Right-click with an empty cursor takes half rounded up: 3 to the cursor, 2 stay.
        click(alex, 2, RIGHT);
        assertEquals(3, alex.getItemOnCursor().getAmount());
        assertEquals(2, gui.getItem(2).getAmount());

        // Slot 12 takes only lapis, so the stone stays on the cursor.
        click(alex, 12, LEFT);
        assertNull(gui.getItem(12));
        // Slot 0 is decoration: the bookshelf stays and the cursor keeps its 3 stone.
        click(alex, 0, LEFT);
        assertEquals(Material.BOOKSHELF, gui.getItem(0).getType());
        assertEquals(3, alex.getItemOnCursor().getAmount());

        // Left-click drops the 3 stone into slot 3; placing dirt on them then swaps, putting the
        // stone back on the cursor.
        click(alex, 3, LEFT);
        place(alex, 3, item(DIRT, 1));
        assertEquals(DIRT, gui.getItem(3).getType());
        assertEquals(3, alex.getItemOnCursor().getAmount());
        alex.setItemOnCursor(null);
        // With an empty cursor, left-click picks the whole stack up.
        click(alex, 3, LEFT);
        assertEquals(DIRT, alex.getItemOnCursor().getType());
        assertNull(gui.getItem(3));
    }

    @Test
    void shiftClicksRouteByKindAndNumberKeysSwapWithTheHotbar() {
        Inventory gui = openGui(alex);
        PlayerInventory inv = alex.getInventory();
        inv.setItem(0, item(LAPIS_LAZULI, 3));
        inv.setItem(1, book("mending", 1));
        inv.setItem(2, item(Material.IRON_SWORD, 1));
        inv.setItem(3, item(DIAMOND_SWORD, 1));
        inv.setItem(4, item(STONE, 1));
        // Shift-clicks route by kind. Lapis goes to 12 and the enchanted book to 40. The first
        // sword takes the empty target slot 38; the second goes to the first free input, 2, since
        // 38 is taken. Stone goes to input 3.
        for (int raw = 54; raw <= 58; raw++) assertTrue(click(alex, raw, SHIFT_LEFT).isCancelled());
        assertEquals(LAPIS_LAZULI, gui.getItem(12).getType());
        assertEquals(Material.ENCHANTED_BOOK, gui.getItem(40).getType());
        assertEquals(Material.IRON_SWORD, gui.getItem(38).getType());
        assertEquals(DIAMOND_SWORD, gui.getItem(2).getType());
        assertEquals(STONE, gui.getItem(3).getType());
        assertNull(inv.getItem(4));

        // Number key 5 swaps the sword from input 2 into the empty hotbar slot 5.
        click(alex, 2, NUMBER_KEY, 5);
        assertEquals(DIAMOND_SWORD, inv.getItem(5).getType());
        assertNull(gui.getItem(2));
        // Slot 12 refuses the sword from hotbar 5, so the number key moves nothing.
        click(alex, 12, NUMBER_KEY, 5);
        assertEquals(DIAMOND_SWORD, inv.getItem(5).getType());

        // A drag that touches any GUI slot, here 3, is cancelled even though 60 is in the player's
        // inventory.
        InventoryDragEvent drag = new InventoryDragEvent(alex.getOpenInventory(), Set.of(60, 3));
        server.getPluginManager().callEvent(drag);
        assertTrue(drag.isCancelled());
        // A double-click in the player's own inventory is cancelled, while a plain left-click
        // there is not.
        assertTrue(click(alex, 60, DOUBLE_CLICK).isCancelled());
        assertFalse(click(alex, 60, LEFT).isCancelled());
    }

    @Test
    void forgeMintsTheRecipeBookForLevelsAndLapisAndKeepsTheBlueprint() {
        Inventory gui = openGui(alex);
        placeKeenRecipe();
        place(alex, 12, item(LAPIS_LAZULI, 2));
        // With ingredients and lapis in place, slot 7 previews the book, with its cost in the
        // lore.
        ItemStack preview = gui.getItem(7);
        assertEquals(Map.of(ench("sharpness"), 4), ((EnchantmentStorageMeta) preview.getItemMeta()).getStoredEnchants());
        assertTrue(preview.getItemMeta().getLore().contains("\u00a77Cost: \u00a7b4 levels\u00a77, \u00a7b1 lapis"));

        // With 3 levels against a cost of 4 the forge refuses and charges nothing.
        alex.setLevel(3);
        click(alex, 7, LEFT);
        assertSaid("Alex [action_bar] You need 4 levels to forge that book.");
        assertSaid("Alex [sound] ENTITY_VILLAGER_NO");
        assertEquals(3, alex.getLevel());
        assertEquals(2, gui.getItem(12).getAmount());

        // With 10 levels it takes 4, leaving 6, plus one of the 2 lapis; the book is tagged
        // reusable since the bundled config turns reusable books on.
        alex.setLevel(10);
        click(alex, 7, LEFT);
        assertEquals(6, alex.getLevel());
        assertEquals(1, gui.getItem(12).getAmount());
        ItemStack minted = alex.getInventory().getItem(0);
        assertEquals(Map.of(ench("sharpness"), 4), ((EnchantmentStorageMeta) minted.getItemMeta()).getStoredEnchants());
        assertTrue(minted.getItemMeta().getPersistentDataContainer().has(plugin.reusableKey(), PersistentDataType.BYTE));
        // The ingredients stay, so the recipe can be forged again.
        assertEquals(Material.PITCHER_PLANT, gui.getItem(2).getType());

        // Picks up the last lapis and discards it; with slot 12 empty the lapis check refuses and
        // the levels stay at 6.
        click(alex, 12, LEFT);
        alex.setItemOnCursor(null);
        click(alex, 7, LEFT);
        assertSaid("Alex [action_bar] You need 1 lapis to forge that book.");
        assertEquals(6, alex.getLevel());
    }

    @Test
    void applyEnchantsOneTargetForTheFlatCostAndKeepsOnlyReusableBooks() {
        Inventory gui = openGui(alex);
        alex.setLevel(12);
        BookFactory books = new BookFactory(plugin);
        // Two swords sit in the target slot, but the preview shows one, as each apply enchants
        // one.
        place(alex, 38, item(DIAMOND_SWORD, 2));
        place(alex, 40, books.mint(ench("sharpness"), 4, true));
        ItemStack preview = gui.getItem(43);
        assertEquals(1, preview.getAmount());
        assertEquals(Map.of(ench("sharpness"), 4), preview.getItemMeta().getEnchants());
        assertTrue(preview.getItemMeta().getLore().contains("\u00a7aBook is reusable (kept)."));

        // The flat apply cost of 5 takes 12 levels to 7, one sword leaves slot 38, and the
        // reusable book stays in 40.
        click(alex, 43, LEFT);
        assertEquals(7, alex.getLevel());
        assertEquals(1, gui.getItem(38).getAmount());
        assertEquals(Material.ENCHANTED_BOOK, gui.getItem(40).getType());
        assertEquals(4, alex.getInventory().getItem(0).getItemMeta().getEnchantLevel(ench("sharpness")));
        assertSaid("Alex [action_bar] Applied Sharpness IV (book kept).");

        // Placing the looting book swaps the reusable one onto the cursor, which is then cleared.
        // This book is not reusable, so the apply takes 7 to 2 and consumes both the last sword
        // and the book.
        place(alex, 40, books.mint(ench("looting"), 3, false));
        alex.setItemOnCursor(null);
        click(alex, 43, LEFT);
        assertEquals(2, alex.getLevel());
        assertNull(gui.getItem(38));
        assertNull(gui.getItem(40));
    }

    @Test
    void applySkipsEnchantsThatDoNotFitConflictOrWouldLowerALevel() {
        Inventory gui = openGui(alex);
        ItemStack sword = item(DIAMOND_SWORD, 1);
        ItemMeta meta = sword.getItemMeta();
        // The sword already has sharpness 5.
        meta.addEnchant(ench("sharpness"), 5, true);
        sword.setItemMeta(meta);
        place(alex, 38, sword);
        // Sharpness 3 would lower it, smite conflicts with sharpness and power does not fit a
        // sword, so only looting 3 joins the preview.
        place(alex, 40, book("sharpness", 3, "smite", 5, "power", 1, "looting", 3));
        assertEquals(Map.of(ench("sharpness"), 5, ench("looting"), 3), gui.getItem(43).getItemMeta().getEnchants());

        // Picks up the first book and discards it; a book holding only those three skipped
        // enchants gives no preview at all.
        alex.setItemOnCursor(null);
        click(alex, 40, LEFT);
        place(alex, 40, book("sharpness", 3, "smite", 5, "power", 1));
        assertNull(gui.getItem(43));
    }

    @Test
    void closingClearsPreviewsAndGivesBackInputsDroppingWhatDoesNotFit() {
        Inventory gui = openGui(alex);
        placeKeenRecipe();
        place(alex, 12, item(LAPIS_LAZULI, 1));
        // Slots 1 to 35 are full, so only slot 0 is free: one of the four returned stacks lands
        // there and the other three are dropped.
        for (int i = 1; i < 36; i++) alex.getInventory().setItem(i, item(DIRT, 64));
        alex.closeInventory();
        // The preview slot is cleared too, not only the inputs.
        for (int slot : new int[] {2, 3, 4, 7, 12}) assertNull(gui.getItem(slot));
        assertTrue(Set.of(Material.PITCHER_PLANT, Material.NAUTILUS_SHELL, Material.PRISMARINE_CRYSTALS, LAPIS_LAZULI)
                .contains(alex.getInventory().getItem(0).getType()));
        assertEquals(3, out.stream().filter(l -> l.startsWith("dropped ")).count());
    }
}
