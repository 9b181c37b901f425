/*
 * Routes the plugin command's subcommands and supplies tab completion for the first argument.
 * onCommand lowercases the first argument and hands it to one handler per subcommand. With no
 * arguments it opens a new EnchantingGui, and unknown words fall back to the help text. Handlers
 * read settings and recipes through plugin.cfg() and check the enchanting.use or enchanting.admin
 * permission before acting, but info and help need none. Every message goes through msg, which
 * adds the shared chat prefix.
 */
package com.ixlelin.enchanting;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/** Handles the plugin command and its tab completion. */
public final class EnchantCommand implements CommandExecutor, TabCompleter {

    /**
     * Config is fetched from the plugin on each call rather than cached here, so handlers see new
     * values right after a reload.
     */
    private final EnchantingRework plugin;

    public EnchantCommand(EnchantingRework plugin) {
        this.plugin = plugin;
    }

    /**
     * Every path returns true, so Bukkit never prints the command's usage line.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length == 0) {
            return handleOpen(sender);
        }

        // Lowercasing with Locale.ROOT lets "RELOAD" or "Reload" match regardless of the server's
        // locale.
        switch (args[0].toLowerCase(Locale.ROOT)) {
            case "recipes", "list" -> { return handleRecipes(sender); }
            case "reload" -> { return handleReload(sender); }
            case "info" -> { return handleInfo(sender); }
            case "help" -> { sendHelp(sender); return true; }
            default -> { sendHelp(sender); return true; }
        }
    }

    /**
     * Checks run in order, so a console sender gets the player-only error before the config switch
     * or permission is looked at.
     */
    private boolean handleOpen(CommandSender sender) {
        if (!(sender instanceof Player player)) {
            msg(sender, ChatColor.RED + "Only players can open the enchanting GUI.");
            return true;
        }
        if (!plugin.cfg().openViaCommand()) {
            msg(sender, ChatColor.RED + "Opening the GUI by command is disabled. Right-click an enchanting table.");
            return true;
        }
        if (!sender.hasPermission("enchanting.use")) { noPerm(sender); return true; }
        // Each call builds a fresh inventory, so items placed in one opening are never shared with
        // another player or opening.
        new EnchantingGui().open(player);
        return true;
    }

    private boolean handleRecipes(CommandSender sender) {
        if (!sender.hasPermission("enchanting.use")) { noPerm(sender); return true; }
        List<Recipe> recipes = plugin.cfg().recipes();
        if (recipes.isEmpty()) {
            msg(sender, ChatColor.GRAY + "No recipes are configured.");
            return true;
        }
        msg(sender, ChatColor.LIGHT_PURPLE + "Book-forge recipes: " + ChatColor.WHITE + recipes.size());
        for (Recipe r : recipes) {
            StringBuilder ing = new StringBuilder();
            for (IngredientToken t : r.ingredients()) {
                // The separator goes only before the second and later tokens, so three ingredients
                // read "a + b + c".
                if (ing.length() > 0) ing.append(ChatColor.GRAY).append(" + ");
                ing.append(ChatColor.WHITE).append(t.display());
            }
            // With cost-levels 4 and cost-lapis 1 this gives "4 lvl, 1 lapis". With cost-lapis 0
            // the lapis part is dropped and it reads "4 lvl".
            String cost = ChatColor.AQUA + "" + r.costLevels() + " lvl"
                    + (r.costLapis() > 0 ? ChatColor.GRAY + ", " + ChatColor.AQUA + r.costLapis() + " lapis" : "");
            msg(sender, ChatColor.GRAY + " - " + ChatColor.GOLD + r.id() + ChatColor.GRAY + ": "
                    + ing + ChatColor.GRAY + " -> " + ChatColor.LIGHT_PURPLE
                    + BookFactory.describe(r.enchant(), r.level()) + ChatColor.GRAY
                    + " (" + cost + ChatColor.GRAY + ")");
        }
        return true;
    }

    private boolean handleReload(CommandSender sender) {
        if (!sender.hasPermission("enchanting.admin")) { noPerm(sender); return true; }
        plugin.reloadAll();
        // The count is read after reloadAll, so it reports the freshly loaded recipes.
        msg(sender, ChatColor.GREEN + "EnchantingRework config reloaded (" + plugin.cfg().recipes().size() + " recipes).");
        return true;
    }

    /**
     * There is no permission check here, so any sender can see the version and the settings.
     */
    private boolean handleInfo(CommandSender sender) {
        msg(sender, ChatColor.LIGHT_PURPLE + "EnchantingRework " + ChatColor.GRAY + "v"
                + plugin.getDescription().getVersion());
        msg(sender, ChatColor.GRAY + "Recipes: " + ChatColor.WHITE + plugin.cfg().recipes().size()
                + ChatColor.GRAY + " | Apply cost: " + ChatColor.WHITE
                + plugin.cfg().applyCostLevels() + " levels");
        msg(sender, ChatColor.GRAY + "Reusable books: " + ChatColor.WHITE + plugin.cfg().reusableBooks()
                + ChatColor.GRAY + " | Intercept table: " + ChatColor.WHITE + plugin.cfg().interceptTable()
                + ChatColor.GRAY + " | Open via command: " + ChatColor.WHITE + plugin.cfg().openViaCommand());
        return true;
    }

    private void sendHelp(CommandSender sender) {
        String c = plugin.commandName();
        msg(sender, ChatColor.LIGHT_PURPLE + "EnchantingRework commands:");
        msg(sender, ChatColor.GRAY + "/" + c + ChatColor.WHITE + "  open the enchanting GUI");
        msg(sender, ChatColor.GRAY + "/" + c + " recipes" + ChatColor.WHITE + "  list configured recipes");
        msg(sender, ChatColor.GRAY + "/" + c + " info" + ChatColor.WHITE + "  plugin info");
        // The reload line is shown only to senders who pass the same check as handleReload. The
        // "list" alias is never advertised.
        if (sender.hasPermission("enchanting.admin")) {
            msg(sender, ChatColor.GRAY + "/" + c + " reload" + ChatColor.WHITE + "  reload config");
        }
    }

    private void noPerm(CommandSender sender) {
        msg(sender, ChatColor.RED + "You do not have permission to do that.");
    }

    private void msg(CommandSender sender, String s) {
        // RESET after the prefix stops its purple from bleeding into messages that start without
        // their own color.
        sender.sendMessage(ChatColor.DARK_PURPLE + "[ER] " + ChatColor.RESET + s);
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Only the first argument is completed, and later ones get an empty list. Matching is by
        // lowercased prefix, so "RE" offers recipes, plus reload for admins, while an empty
        // argument offers every option.
        if (args.length == 1) {
            List<String> base = new ArrayList<>(Arrays.asList("recipes", "info", "help"));
            if (sender.hasPermission("enchanting.admin")) base.add("reload");
            String p = args[0].toLowerCase(Locale.ROOT);
            List<String> out = new ArrayList<>();
            for (String o : base) if (o.startsWith(p)) out.add(o);
            return out;
        }
        return Collections.emptyList();
    }
}
