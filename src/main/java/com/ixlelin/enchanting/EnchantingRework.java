package com.ixlelin.enchanting;

import org.bukkit.NamespacedKey;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Main plugin class.
 * <p>A vanilla Enchanting Table click is intercepted and redirected to the
 * plugin's own GUI ({@link com.ixlelin.enchanting.EnchantingGui}), which
 * hosts two crafts - forging enchanted books, and applying those books onto
 * gear. Clicks are handled by
 * {@link com.ixlelin.enchanting.EnchantingListener}, which recomputes the
 * previews from the inputs after each change.
 */
public class EnchantingRework extends JavaPlugin {

    private static final String COMMAND_NAME = "enchanting";

    /**
     * Created empty here and filled by refresh() in onEnable.
     */
    private final EnchantConfig config = new EnchantConfig();

    // PDC key that tags a synthesized enchanted book as reusable for the
    // apply craft.
    private NamespacedKey reusableKey;

    @Override
    public void onEnable() {
        // Config
        saveDefaultConfig();
        // saveDefaultConfig comes first so the first run reads the bundled defaults.
        config.refresh(getConfig(), getLogger());
        // Set before the listener and its BookFactory are built below. reusableKey() returns null
        // before onEnable.
        reusableKey = new NamespacedKey(this, "reusable_book");

        // Command registration; logs an error if the command is missing from
        // plugin.yml.
        EnchantCommand cmd = new EnchantCommand(this);
        // getCommand returns null when the command isn't declared in plugin.yml.
        PluginCommand pc = getCommand(COMMAND_NAME);
        if (pc != null) {
            pc.setExecutor(cmd);
            pc.setTabCompleter(cmd);
        } else {
            getLogger().severe("Command '" + COMMAND_NAME + "' is missing from plugin.yml - command will not work!");
        }

        // Events
        getServer().getPluginManager().registerEvents(new EnchantingListener(this), this);

        getLogger().info("EnchantingRework enabled with " + config.recipes().size() + " recipe(s).");
    }

    @Override
    public void onDisable() {
        getLogger().info("EnchantingRework disabled.");
    }

    //  API for the command, listener, and anything else
    /** Reload config.yml and rebuild the recipe table. */
    public void reloadAll() {
        // Only config values are refreshed. The reusable key and the registered listener stay as
        // they are.
        reloadConfig();
        config.refresh(getConfig(), getLogger());
    }

    /**
     * Always the same instance; reloads refresh it in place, so held references see the new
     * values.
     */
    public EnchantConfig cfg() { return config; }

    /** PDC key tagging a synthesized enchanted book as reusable for apply. */
    public NamespacedKey reusableKey() { return reusableKey; }

    /** The single command name this plugin registers. */
    public String commandName() { return COMMAND_NAME; }
}
