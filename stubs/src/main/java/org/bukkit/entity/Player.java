/* Stand-in for the game server's API, written from this plugin's calls; not the real server. */
package org.bukkit.entity;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/** An online player: what the player's client would show or play goes to the server's output. */
public class Player implements HumanEntity {
    private final Server server;
    private final String name;
    private final boolean op;
    private final Map<String, Boolean> permissions = new HashMap<>();
    private final PlayerInventory inventory = new PlayerInventory();
    private final Location location = new Location(0.5, 64, 0.5);
    private ItemStack cursor;
    private InventoryView openView;
    private int level;
    private boolean sneaking;

    public Player(Server server, String name, boolean op) {
        this.server = server;
        this.name = name;
        this.op = op;
    }

    public String getName() { return name; }

    /** An explicit grant or denial wins; otherwise the default that plugin.yml gives the node. */
    @Override
    public boolean hasPermission(String node) {
        Boolean set = permissions.get(node);
        return set != null ? set : server.permissionDefault(node, op);
    }

    public void setPermission(String node, boolean value) { permissions.put(node, value); }

    @Override
    public void sendMessage(String message) { server.print(name + " [chat] " + message); }

    public Spigot spigot() { return new Spigot(); }

    /** Messages at other places of the screen than the chat. */
    public class Spigot {
        public void sendMessage(ChatMessageType position, BaseComponent... components) {
            server.print(name + " [" + position.name().toLowerCase(Locale.ROOT) + "] " + BaseComponent.toLegacyText(components));
        }
    }

    public void playSound(Location at, Sound sound, float volume, float pitch) {
        server.print(name + " [sound] " + sound);
    }

    public Location getLocation() { return location; }

    public World getWorld() { return server.getWorld(); }

    public PlayerInventory getInventory() { return inventory; }

    public ItemStack getItemOnCursor() { return cursor; }

    public void setItemOnCursor(ItemStack item) { cursor = item; }

    public InventoryView getOpenInventory() { return openView; }

    /** Closes the view already open, as the game does, then shows the inventory above the player's own. */
    public InventoryView openInventory(Inventory top) {
        if (openView != null) closeInventory();
        openView = new InventoryView(top, this);
        return openView;
    }

    /** Tells the listeners, then puts the cursor item back into the inventory or drops it. */
    public void closeInventory() {
        if (openView == null) return;
        server.getPluginManager().callEvent(new InventoryCloseEvent(openView));
        openView = null;
        if (cursor != null) {
            for (ItemStack rest : inventory.addItem(cursor).values()) getWorld().dropItemNaturally(location, rest);
            cursor = null;
        }
    }

    public int getLevel() { return level; }

    public void setLevel(int level) { this.level = level; }

    public boolean isSneaking() { return sneaking; }

    public void setSneaking(boolean sneaking) { this.sneaking = sneaking; }
}
