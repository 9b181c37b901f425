/*
 * Stand-in for the game server and its players' clients, on the stand-in API; not the real server.
 * Loads every plugin jar in ./plugins, then takes typed lines (listed in README.md) until "stop" or
 * the end of input, and prints what the players would see and hear.
 */
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Server;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.EnchantmentStorageMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.potion.PotionType;

public final class Console {
    private final Server server;
    private final Map<String, Player> players = new HashMap<>();
    private final CommandSender console = new CommandSender() {
        @Override
        public void sendMessage(String message) { print("console [chat] " + message); }

        @Override
        public boolean hasPermission(String node) { return true; }
    };

    private Console(Server server) { this.server = server; }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] %5$s%n");
        System.setErr(System.out); // the log lines then stand in order with the rest
        Server server = new Server(new File("."), line -> System.out.println(line.replaceAll("\u00a7.", "")));
        File[] jars = new File("plugins").listFiles((dir, name) -> name.endsWith(".jar"));
        for (File jar : jars == null ? new File[0] : jars) {
            server.load(new URLClassLoader(new URL[] {jar.toURI().toURL()}, Console.class.getClassLoader()));
        }
        Console console = new Console(server);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) {
            if (line.isBlank()) continue;
            try {
                console.run(line.stripLeading());
            } catch (RuntimeException e) {
                console.print("error: " + e);
            }
        }
        server.disablePlugins();
    }

    private void run(String line) {
        String[] w = line.split("\\s+");
        switch (w[0]) {
            case "join" -> {
                players.put(w[1], new Player(server, w[1], w.length > 2 && w[2].equals("op")));
                print(w[1] + " joined");
            }
            case "perm" -> player(w[1]).setPermission(w[2], Boolean.parseBoolean(w[3]));
            case "give" -> give(player(w[1]), w);
            case "level" -> player(w[1]).setLevel(Integer.parseInt(w[2]));
            case "sneak" -> player(w[1]).setSneaking(Boolean.parseBoolean(w[2]));
            case "use" -> {
                Player p = player(w[1]);
                // The item in hand is always taken from slot 0, while the real server passes
                // whichever hotbar slot the player holds, and the action is always a right click
                // on a block.
                Event e = call(new PlayerInteractEvent(p, Action.RIGHT_CLICK_BLOCK, p.getInventory().getItem(0),
                        new Block(Material.valueOf(w[2].toUpperCase(Locale.ROOT)))));
                print(e.isCancelled() ? "the block's own use was cancelled" : "the block's own use goes ahead");
            }
            case "cmd" -> server.dispatchCommand(player(w[1]), line.split("\\s+", 3)[2]);
            case "console" -> server.dispatchCommand(console, line.split("\\s+", 2)[1]);
            case "tab" -> print("completions: " + server.tabComplete(player(w[1]), line.split("\\s+", 3)[2]));
            case "click" -> click(player(w[1]), w);
            case "drag" -> {
                TreeSet<Integer> slots = new TreeSet<>();
                for (int i = 2; i < w.length; i++) slots.add(Integer.parseInt(w[i]));
                // The drag event carries only the raw slots, with no new items or leftover cursor,
                // and nothing moves when it is allowed, unlike on the real server.
                Event e = call(new InventoryDragEvent(view(player(w[1])), slots));
                print(e.isCancelled() ? "drag cancelled" : "drag allowed");
            }
            case "close" -> player(w[1]).closeInventory();
            case "show" -> show(player(w[1]));
            default -> print("unknown line: " + w[0]);
        }
    }

    /** MATERIAL [AMOUNT] [EXTRA]: EXTRA is a potion type, or key:level for an enchant. */
    private void give(Player p, String[] w) {
        ItemStack item = new ItemStack(Material.valueOf(w[2].toUpperCase(Locale.ROOT)), w.length > 3 ? Integer.parseInt(w[3]) : 1);
        if (w.length > 4) {
            ItemMeta meta = item.getItemMeta();
            if (meta instanceof PotionMeta potion) {
                potion.setBasePotionType(PotionType.valueOf(w[4].toUpperCase(Locale.ROOT)));
            } else {
                int colon = w[4].lastIndexOf(':');
                Enchantment ench = Enchantment.getByKey(NamespacedKey.fromString(w[4].substring(0, colon)));
                int level = Integer.parseInt(w[4].substring(colon + 1));
                if (meta instanceof EnchantmentStorageMeta book) book.addStoredEnchant(ench, level, true);
                else meta.addEnchant(ench, level, true);
            }
            item.setItemMeta(meta);
        }
        for (ItemStack rest : p.getInventory().addItem(item).values()) p.getWorld().dropItemNaturally(p.getLocation(), rest);
        print(p.getName() + " got " + item);
    }

    /** RAWSLOT [CLICKTYPE] [HOTBAR]; a plain left click in the player's own inventory swaps with the cursor. */
    private void click(Player p, String[] w) {
        InventoryView view = view(p);
        ClickType type = w.length > 3 ? ClickType.valueOf(w[3].toUpperCase(Locale.ROOT)) : ClickType.LEFT;
        InventoryClickEvent e = new InventoryClickEvent(view, Integer.parseInt(w[2]), type, w.length > 4 ? Integer.parseInt(w[4]) : -1);
        call(e);
        // Only a plain left click in the player's own inventory moves anything, by swapping the
        // slot with the cursor; on the real server, other click types and clicks in the top
        // inventory also move items once the event goes through uncancelled.
        if (!e.isCancelled() && type == ClickType.LEFT && e.getClickedInventory() == view.getBottomInventory()) {
            ItemStack current = e.getCurrentItem();
            e.setCurrentItem(p.getItemOnCursor());
            p.setItemOnCursor(current);
        }
        print(e.isCancelled() ? "click cancelled" : "click allowed");
    }

    private void show(Player p) {
        InventoryView view = p.getOpenInventory();
        int offset = 0;
        if (view != null) {
            Inventory top = view.getTopInventory();
            offset = top.getSize();
            print("open: " + top.getTitle());
            for (int i = 0; i < top.getSize(); i++) {
                ItemStack it = top.getItem(i);
                if (it != null && !it.getType().name().endsWith("_STAINED_GLASS_PANE")) print("  slot " + i + ": " + it);
            }
        }
        for (int i = 0; i < p.getInventory().getSize(); i++) {
            ItemStack it = p.getInventory().getItem(i);
            if (it != null) print("  inventory " + i + (view == null ? "" : " (raw " + (offset + i) + ")") + ": " + it);
        }
        print("  cursor: " + p.getItemOnCursor() + ", level " + p.getLevel());
    }

    private Player player(String name) {
        Player p = players.get(name);
        if (p == null) throw new IllegalArgumentException("no player " + name + "; join first");
        return p;
    }

    private InventoryView view(Player p) {
        if (p.getOpenInventory() == null) throw new IllegalStateException(p.getName() + " has no open inventory");
        return p.getOpenInventory();
    }

    private Event call(Event event) {
        server.getPluginManager().callEvent(event);
        return event;
    }

    private void print(String line) { server.print(line); }
}
