package com.ixlelin.enchanting;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.NamespacedKey;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemStack;

/**
 * Loads settings and recipes from config.yml into plain objects.
 *
 * <p>Recipe schema:
 * <pre>
 * recipes:
 *   keen:
 *     ingredients:
 *       - pitcher_plant
 *       - nautilus_shell
 *       - prismarine_crystals
 *     result-enchant: sharpness     # minecraft enchant key or legacy name
 *     level: 4                      # optional; defaults to max - 1 (or max)
 *     cost-levels: 4                # optional; defaults to apply-cost-levels
 *     cost-lapis: 1                 # optional; defaults to 1
 * </pre>
 * Each ingredient is parsed as an {@link IngredientToken}; at most three are allowed.
 */
public final class EnchantConfig {

    private boolean openViaCommand = true;
    private boolean interceptTable = true;
    private boolean reusableBooks = true;
    private int applyCostLevels = 5;
    /** If true, a recipe with no explicit level uses (enchant max - 1) instead of max. */
    private boolean weakerThanMax = true;

    private final List<Recipe> recipes = new ArrayList<>();

    /**
     * Settings are read before recipes because parseRecipe uses applyCostLevels and weakerThanMax.
     * The list is cleared in place, so a reload replaces recipes rather than appending. A missing
     * section leaves the list empty but keeps the new settings.
     */
    public void refresh(FileConfiguration cfg, Logger log) {
        this.openViaCommand = cfg.getBoolean("open-via-command", true);
        this.interceptTable = cfg.getBoolean("intercept-enchanting-table", true);
        this.reusableBooks = cfg.getBoolean("reusable-books", true);
        this.applyCostLevels = clampNonNegative(cfg.getInt("apply-cost-levels", 5));
        this.weakerThanMax = cfg.getBoolean("default-level-weaker-than-max", true);

        recipes.clear();
        ConfigurationSection root = cfg.getConfigurationSection("recipes");
        if (root == null) {
            log.warning("No 'recipes' section in config.yml - no book-forge recipes loaded.");
            return;
        }
        // Only top-level ids, in file order. That order decides which recipe matchRecipe returns
        // first. Non-section entries are skipped without a warning.
        for (String id : root.getKeys(false)) {
            ConfigurationSection sec = root.getConfigurationSection(id);
            if (sec == null) continue;
            Recipe r = parseRecipe(id, sec, log);
            if (r != null) recipes.add(r);
        }
        log.info("Loaded " + recipes.size() + " enchanting recipe(s).");
    }

    /**
     * Returns null after logging a warning whenever any field is bad, which drops the whole
     * recipe.
     */
    private Recipe parseRecipe(String id, ConfigurationSection sec, Logger log) {
        List<String> rawIngredients = sec.getStringList("ingredients");
        if (rawIngredients.isEmpty()) {
            log.warning("Recipe '" + id + "' has no ingredients - skipped.");
            return null;
        }
        // The forge has only three ingredient slots.
        if (rawIngredients.size() > 3) {
            log.warning("Recipe '" + id + "' lists " + rawIngredients.size()
                    + " ingredients but the forge has only 3 slots - skipped.");
            return null;
        }
        List<IngredientToken> tokens = new ArrayList<>();
        // One unparseable ingredient drops the entire recipe rather than loading it with fewer
        // slots.
        for (String raw : rawIngredients) {
            IngredientToken token = IngredientToken.parse(raw);
            if (token == null) {
                log.warning("Recipe '" + id + "' has an unrecognised ingredient '" + raw + "' - skipped.");
                return null;
            }
            tokens.add(token);
        }

        String enchName = sec.getString("result-enchant", "");
        Enchantment ench = resolveEnchantment(enchName);
        if (ench == null) {
            log.warning("Recipe '" + id + "' has an unknown result-enchant '" + enchName + "' - skipped.");
            return null;
        }

        int level;
        if (sec.isInt("level") || sec.isString("level")) {
            // A quoted level such as "5" is read as its number; one that is no number gives 1.
            int configured;
            try {
                configured = Integer.parseInt(sec.getString("level", "1").trim());
            } catch (NumberFormatException e) {
                configured = 1;
            }
            // Explicit levels below 1 are raised to 1, so 0 or -2 become 1.
            level = Math.max(1, configured);
        } else {
            int max = safeMaxLevel(ench);
            // With max 5 this gives 4 when weakerThanMax is on and 5 when it is off. An enchant
            // with max 1 always gets 1.
            level = (weakerThanMax && max > 1) ? max - 1 : max;
        }

        // Negative costs are clamped to 0. An absent cost-levels falls back to the global
        // apply-cost-levels read earlier in refresh.
        int costLevels = clampNonNegative(sec.getInt("cost-levels", applyCostLevels));
        int costLapis = clampNonNegative(sec.getInt("cost-lapis", 1));

        return new Recipe(id, tokens, ench, level, costLevels, costLapis);
    }

    /**
     * Resolve an enchantment from a config string. Accepts modern
     * {@code namespace:key} ("minecraft:sharpness"), bare modern keys
     * ("sharpness"), and legacy names ("DAMAGE_ALL") for older API levels.
     */
    public static Enchantment resolveEnchantment(String name) {
        if (name == null || name.trim().isEmpty()) return null;
        String n = name.trim();

        // Modern registry-key lookup: needs a NamespacedKey and Enchantment.getByKey().
        try {
            NamespacedKey key;
            // "minecraft:sharpness" is parsed as written after lowercasing; a bare "sharpness"
            // gets the minecraft namespace. If fromString yields null, the legacy lookup is tried.
            if (n.contains(":")) {
                key = NamespacedKey.fromString(n.toLowerCase(Locale.ROOT));
            } else {
                key = NamespacedKey.minecraft(n.toLowerCase(Locale.ROOT));
            }
            if (key != null) {
                Enchantment byKey = Enchantment.getByKey(key);
                if (byKey != null) return byKey;
            }
        } catch (Throwable ignored) {
            // Fall through to the legacy lookup below.
        }

        // Legacy name lookup for older API levels, guarded so it never throws.
        try {
            // Legacy names are uppercased, so "damage_all" also resolves to "DAMAGE_ALL".
            @SuppressWarnings({"deprecation", "removal"})
            Enchantment legacy = Enchantment.getByName(n.toUpperCase(Locale.ROOT));
            return legacy;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Never returns less than 1: a reported max of 0, or a throwing call, gives 1.
     */
    private static int safeMaxLevel(Enchantment ench) {
        try {
            int max = ench.getMaxLevel();
            return max > 0 ? max : 1;
        } catch (Throwable t) {
            return 1;
        }
    }

    private static int clampNonNegative(int v) {
        return Math.max(0, v);
    }

    /* ---- accessors ---- */

    public boolean openViaCommand() { return openViaCommand; }
    public boolean interceptTable() { return interceptTable; }
    public boolean reusableBooks() { return reusableBooks; }
    public int applyCostLevels() { return applyCostLevels; }
    /**
     * This is the live list that refresh clears and refills in place.
     */
    public List<Recipe> recipes() { return recipes; }

    /** First recipe that matches the given stacks, or null. */
    public Recipe matchRecipe(List<ItemStack> forgeStacks) {
        for (Recipe r : recipes) {
            if (r.matches(forgeStacks)) return r;
        }
        return null;
    }

    public Map<String, Recipe> byId() {
        Map<String, Recipe> map = new LinkedHashMap<>();
        for (Recipe r : recipes) map.put(r.id(), r);
        return map;
    }
}
