/*
 * Gives every test a new temporary folder, a server started in it, the plugin loaded from the test
 * classpath and a player Alex. out collects each printed line with colour codes removed, and log
 * collects each record of the plugin's logger as level and message; tests read both. config(...)
 * rewrites config.yml and reloads it, and click and place fire inventory clicks at the player's
 * open view.
 */
package com.ixlelin.enchanting;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the stand-in server in a fresh folder with the plugin as built (plugin.yml and the bundled
 * config.yml from the classpath), and records what players see and what the plugin logs.
 */
abstract class ServerTestBase {

    /**
     * JUnit supplies a new directory for each test, so a config written by one test never reaches
     * another.
     */
    @TempDir
    Path folder;
    final List<String> out = new ArrayList<>();
    final List<String> log = new ArrayList<>();
    Server server;
    EnchantingRework plugin;
    Player alex;

    /**
     * Passes every permission check; its messages go through server.print with the console [chat]
     * prefix, where assertSaid finds them.
     */
    final CommandSender console = new CommandSender() {
        @Override
        public void sendMessage(String message) { server.print("console [chat] " + message); }

        @Override
        public boolean hasPermission(String node) { return true; }
    };

    /**
     * Turns each record into the level name and the raw message, e.g. INFO Loaded 1 enchanting
     * recipe(s).
     */
    private final Handler logHandler = new Handler() {
        @Override
        public void publish(LogRecord r) { log.add(r.getLevel() + " " + r.getMessage()); }

        @Override
        public void flush() {}

        @Override
        public void close() {}
    };

    @BeforeEach
    void startServer() throws Exception {
        // Attached before the plugin loads, so lines logged while enabling are captured.
        // Logger.getLogger returns the same named logger for the whole JVM, so without the removal
        // after each test the handlers would pile up and keep adding to old tests' lists.
        Logger.getLogger("EnchantingRework").addHandler(logHandler);
        // The pattern removes each section sign with the code character after it, so assertions
        // compare plain text.
        server = new Server(folder.toFile(), line -> out.add(line.replaceAll("\u00a7.", "")));
        plugin = (EnchantingRework) server.load(getClass().getClassLoader());
        alex = new Player(server, "Alex", false);
    }

    @AfterEach
    void removeLogHandler() {
        Logger.getLogger("EnchantingRework").removeHandler(logHandler);
    }

    /**
     * Changes only the file; the running plugin keeps its old config until reloadAll.
     */
    void writeConfig(String yaml) throws IOException {
        Files.writeString(folder.resolve("plugins/EnchantingRework/config.yml"), yaml);
    }

    /** Replaces config.yml and reloads it as /enchanting reload does. */
    void config(String yaml) throws IOException {
        writeConfig(yaml);
        plugin.reloadAll();
    }

    void assertSaid(String line) {
        // The failure message is built only on failure and lists all output seen so far.
        assertTrue(out.contains(line), () -> "missing: " + line + "\nin: " + String.join("\n", out));
    }

    static ItemStack item(Material type, int amount) { return new ItemStack(type, amount); }

    static Enchantment ench(String key) { return Enchantment.getByKey(NamespacedKey.minecraft(key)); }

    Inventory openGui(Player p) {
        server.dispatchCommand(p, "enchanting");
        return p.getOpenInventory().getTopInventory();
    }

    /**
     * hotbar is the number-key slot; other click types pass -1.
     */
    InventoryClickEvent click(Player p, int rawSlot, ClickType type, int hotbar) {
        InventoryClickEvent e = new InventoryClickEvent(p.getOpenInventory(), rawSlot, type, hotbar);
        server.getPluginManager().callEvent(e);
        return e;
    }

    InventoryClickEvent click(Player p, int rawSlot, ClickType type) { return click(p, rawSlot, type, -1); }

    /** Puts the stack into a GUI slot with a left click from the cursor. */
    void place(Player p, int slot, ItemStack stack) {
        // Overwrites the cursor, dropping whatever it held, then left-clicks: an empty slot takes
        // the stack, and an occupied one merges or swaps, as the GUI tests show.
        p.setItemOnCursor(stack);
        click(p, slot, ClickType.LEFT);
    }
}
