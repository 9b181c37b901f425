/*
 * Drives the /enchanting command through the server's dispatcher and tab completer as four kinds
 * of sender. Alex is a plain player, and the console's hasPermission always answers true. Bob has
 * enchanting.use denied, and a player named Op, built with true, alone sees reload. Every test
 * starts from the bundled config.yml, which holds the one recipe keen, and config(...) swaps it
 * and reloads mid-test. assertSaid only checks that a line is somewhere in out, so message order
 * goes untested; the log comparison when enabling does check order.
 */
package com.ixlelin.enchanting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.junit.jupiter.api.Test;

/** Enabling the plugin and the /enchanting command with its tab completion. */
class CommandTest extends ServerTestBase {

    @Test
    void enableSavesAndReadsTheConfigAndWiresCommandAndListener() {
        assertTrue(Files.exists(folder.resolve("plugins/EnchantingRework/config.yml")));
        // An exact list: enabling must log these two lines and nothing more, in this order, so any
        // extra log line at startup fails here.
        assertEquals(List.of("INFO Loaded 1 enchanting recipe(s).", "INFO EnchantingRework enabled with 1 recipe(s)."), log);
        // A non-op typing the prefix i gets only info, which also shows the tab completer is
        // attached to the command.
        assertEquals(List.of("info"), server.tabComplete(alex, "enchanting i"));
        server.dispatchCommand(alex, "enchanting");
        // The GUI is recognised by its holder's class, not by its title.
        assertInstanceOf(EnchantingGui.class, alex.getOpenInventory().getTopInventory().getHolder());
        server.disablePlugins();
        assertTrue(log.contains("INFO EnchantingRework disabled."));
    }

    @Test
    void openGivesEachPlayerAFreshGuiAndRefusesOthers() throws Exception {
        Inventory first = openGui(alex);
        // 54 slots is six rows; slot 0 holds a bookshelf, slot 1 a gray pane, and slot 2 is an
        // input slot and so starts empty.
        assertEquals(54, first.getSize());
        assertEquals(Material.BOOKSHELF, first.getItem(0).getType());
        assertEquals(Material.GRAY_STAINED_GLASS_PANE, first.getItem(1).getType());
        assertNull(first.getItem(2));
        // A second /enchanting builds a new inventory instead of reopening the first.
        assertNotSame(first, openGui(alex));

        // The console passes every permission check, so this refusal comes from it not being a
        // player.
        server.dispatchCommand(console, "enchanting");
        assertSaid("console [chat] [ER] Only players can open the enchanting GUI.");

        Player bob = new Player(server, "Bob", false);
        bob.setPermission("enchanting.use", false);
        server.dispatchCommand(bob, "enchanting");
        assertSaid("Bob [chat] [ER] You do not have permission to do that.");
        // Bob is still denied enchanting.use, yet after this he gets the disabled-command message
        // instead of the permission one, so the open-via-command switch is checked before the
        // permission.
        config("open-via-command: false\nrecipes: {}\n");
        server.dispatchCommand(bob, "enchanting");
        assertSaid("Bob [chat] [ER] Opening the GUI by command is disabled. Right-click an enchanting table.");
        // Neither refusal leaves an inventory open.
        assertNull(bob.getOpenInventory());
    }

    @Test
    void recipesListsIdIngredientsResultAndCost() throws Exception {
        // list and recipes are the same subcommand; the header counts the loaded recipes.
        server.dispatchCommand(alex, "enchanting list");
        assertSaid("Alex [chat] [ER] Book-forge recipes: 1");
        // Each line is the id, the ingredient names joined by +, then BookFactory.describe of the
        // result and the cost.
        assertSaid("Alex [chat] [ER]  - keen: Pitcher Plant + Nautilus Shell + Prismarine Crystals -> Sharpness IV (4 lvl, 1 lapis)");

        // This recipe sets no cost-levels and the config has no apply-cost-levels, yet the line
        // shows 5 lvl, the same default apply cost that info reports; cost-lapis 0 drops the lapis
        // part. Level 2 becomes II as describe subtracts 1 twice, and bane_of_arthropods becomes
        // Bane Of Arthropods word by word.
        config("recipes:\n  free:\n    ingredients: [any_sword, 'potion:swiftness']\n"
                + "    result-enchant: bane_of_arthropods\n    level: 2\n    cost-lapis: 0\n");
        server.dispatchCommand(alex, "enchanting recipes");
        assertSaid("Alex [chat] [ER]  - free: Any Sword + Potion of Swiftness -> Bane Of Arthropods II (5 lvl)");

        // An empty recipes map gets its own message rather than a count of 0.
        config("recipes: {}\n");
        server.dispatchCommand(alex, "enchanting recipes");
        assertSaid("Alex [chat] [ER] No recipes are configured.");
    }

    @Test
    void reloadRereadsTheConfigForAdminsOnly() throws Exception {
        // writeConfig only changes the file; the running config keeps its one recipe until a
        // reload goes through.
        writeConfig("recipes:\n  a: {ingredients: [stone], result-enchant: mending}\n"
                + "  b: {ingredients: [dirt], result-enchant: unbreaking}\n");
        server.dispatchCommand(alex, "enchanting reload");
        assertSaid("Alex [chat] [ER] You do not have permission to do that.");
        // The refused reload left the loaded config untouched.
        assertEquals(1, plugin.cfg().recipes().size());

        server.dispatchCommand(new Player(server, "Op", true), "enchanting reload");
        assertSaid("Op [chat] [ER] EnchantingRework config reloaded (2 recipes).");
        // byId keeps the recipes in the file's order.
        assertEquals(List.of("a", "b"), List.copyOf(plugin.cfg().byId().keySet()));
    }

    @Test
    void infoShowsVersionCountsAndSwitchesToAnySender() {
        server.dispatchCommand(console, "enchanting info");
        assertSaid("console [chat] [ER] EnchantingRework v" + plugin.getDescription().getVersion());
        // The version read from plugin.yml on the classpath must hold a real value, not an
        // unexpanded placeholder containing $.
        assertFalse(plugin.getDescription().getVersion().contains("$"));
        // These are the bundled config's values: a flat apply cost of 5 levels and all three
        // switches on.
        assertSaid("console [chat] [ER] Recipes: 1 | Apply cost: 5 levels");
        assertSaid("console [chat] [ER] Reusable books: true | Intercept table: true | Open via command: true");
    }

    @Test
    void helpAndUnknownSubcommandsShowTheReloadLineToAdminsOnly() {
        // An unknown subcommand falls back to the help text.
        server.dispatchCommand(alex, "enchanting nonsense");
        assertSaid("Alex [chat] [ER] /enchanting recipes  list configured recipes");
        // Searches all output, so no line shown to a non-op may mention reload.
        assertFalse(out.stream().anyMatch(l -> l.contains("reload config")));

        server.dispatchCommand(new Player(server, "Op", true), "enchanting help");
        assertSaid("Op [chat] [ER] /enchanting reload  reload config");
    }

    @Test
    void tabCompletesTheFirstArgumentByPrefix() {
        Player op = new Player(server, "Op", true);
        // With an empty argument every subcommand a non-op may use is offered, in this order.
        assertEquals(List.of("recipes", "info", "help"), server.tabComplete(alex, "enchanting "));
        // Prefix matching ignores case, and reload stays hidden from a non-op.
        assertEquals(List.of("recipes"), server.tabComplete(alex, "enchanting RE"));
        // An op also gets reload, listed after recipes.
        assertEquals(List.of("recipes", "reload"), server.tabComplete(op, "enchanting RE"));
        // Only the first argument completes; anything after it gets an empty list.
        assertEquals(List.of(), server.tabComplete(op, "enchanting recipes "));
    }
}
