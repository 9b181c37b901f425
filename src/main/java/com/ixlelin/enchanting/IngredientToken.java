/*
 * Turns one recipe ingredient string into an immutable token of one of three kinds (exact
 * material, potion, or item category), then checks placed ItemStacks against it and builds a GUI
 * label. parse trims and lowercases the input and picks the kind, and the constructor fills only
 * the field that kind uses. matches and display both switch on that kind and read only the
 * matching field.
 */
package com.ixlelin.enchanting;

import java.util.Locale;

import org.bukkit.inventory.ItemStack;

/**
 * One ingredient requirement token in a recipe.
 *
 * Supported forms:
 *   - Exact Bukkit material name, e.g. "DRAGON_BREATH", "ARMADILLO_SCUTE"
 *   - "potion"             — any potion / splash potion / lingering potion
 *   - "potion:<keyword>"   — a potion whose name/effects contain the keyword
 *                            (e.g. "potion:speed", "potion:water_breathing")
 *   - "any_sword" / "any_axe" / "any_pickaxe" / "any_shovel" / "any_hoe"
 *   - "any_tool"           — any pickaxe/axe/shovel/hoe/sword/shears/flint and steel
 *   - "any_helmet" / "any_chestplate" / "any_leggings" / "any_boots" / "any_armor"
 *   - "any_bow"            — BOW or CROSSBOW
 *   - "any_book"           — BOOK, ENCHANTED_BOOK, WRITABLE_BOOK, WRITTEN_BOOK
 *
 * Anything else is treated as an exact Material name (loose, case-insensitive).
 */
public final class IngredientToken {

    public enum Kind { MATERIAL, POTION, CATEGORY }

    private final Kind kind;
    private final String raw;          // original token, for display/debug
    /**
     * Set only for MATERIAL tokens; the other kinds leave it null.
     */
    private final org.bukkit.Material material; // for MATERIAL
    private final String potionKeyword; // for POTION; null = any potion
    /**
     * Holds the lowercased token text, such as "any_sword", and is read by categoryMatches.
     */
    private final String category;     // for CATEGORY

    private IngredientToken(Kind kind, String raw, org.bukkit.Material material, String potionKeyword, String category) {
        this.kind = kind;
        this.raw = raw;
        this.material = material;
        this.potionKeyword = potionKeyword;
        this.category = category;
    }

    /** Parse a token string. Returns null if it is null, blank or names an unknown material. */
    public static IngredientToken parse(String token) {
        if (token == null) return null;
        String t = token.trim().toLowerCase(Locale.ROOT);
        if (t.isEmpty()) return null;

        // An unlisted name such as "any_shield" still becomes a CATEGORY token, and
        // categoryMatches then returns false for every material.
        if (t.startsWith("any_") || isKnownCategory(t)) {
            // The untrimmed original is kept as raw, while category stores the trimmed lowercase
            // form.
            return new IngredientToken(Kind.CATEGORY, token, null, null, t);
        }

        if (t.equals("potion") || t.startsWith("potion:")) {
            String kw = null;
            int colon = t.indexOf(':');
            // "potion:" with nothing after the colon leaves kw null and so accepts any potion.
            // "potion: speed" trims to the keyword "speed".
            if (colon >= 0 && colon + 1 < t.length()) {
                kw = t.substring(colon + 1).trim();
                if (kw.isEmpty()) kw = null;
            }
            return new IngredientToken(Kind.POTION, token, null, kw, null);
        }

        // Exact material (loose match).
        String matName = t;
        // Strip a "minecraft:" namespace prefix if present
        int colon = matName.indexOf(':');
        // Only a "minecraft" namespace is stripped, so "minecraft:dragon_breath" becomes
        // "dragon_breath". Any other prefix is passed on to matchMaterial unchanged.
        if (colon >= 0 && matName.substring(0, colon).equals("minecraft")) matName = matName.substring(colon + 1);
        // The name is tried upper-cased first, then as lowercase text if that finds nothing.
        org.bukkit.Material mat = org.bukkit.Material.matchMaterial(matName.toUpperCase(Locale.ROOT));
        if (mat == null) mat = org.bukkit.Material.matchMaterial(matName);
        if (mat == null) return null; // unknown material
        return new IngredientToken(Kind.MATERIAL, token, mat, null, null);
    }

    private static boolean isKnownCategory(String t) {
        switch (t) {
            case "any_sword": case "any_axe": case "any_pickaxe": case "any_shovel": case "any_hoe":
            case "any_tool": case "any_armor": case "any_helmet": case "any_chestplate":
            case "any_leggings": case "any_boots": case "any_bow": case "any_book":
                return true;
            default: return false;
        }
    }

    /** Does this placed item satisfy the token? */
    public boolean matches(ItemStack stack) {
        // Null, AIR and zero-amount stacks never match, whatever the token kind.
        if (stack == null || stack.getType() == org.bukkit.Material.AIR || stack.getAmount() <= 0) return false;
        switch (kind) {
            case MATERIAL:
                return stack.getType() == material;
            case POTION:
                return matchesPotion(stack);
            case CATEGORY:
                return categoryMatches(category, stack.getType());
        }
        return false;
    }

    private boolean matchesPotion(ItemStack stack) {
        org.bukkit.Material m = stack.getType();
        boolean isPotion = (m == org.bukkit.Material.POTION
                || m == org.bukkit.Material.SPLASH_POTION
                || m == org.bukkit.Material.LINGERING_POTION);
        if (!isPotion) return false;
        // A null keyword means the bare "potion" form, so every potion, splash or lingering
        // variant is accepted.
        if (potionKeyword == null) return true; // any potion

        String hay = potionDescriptor(stack);
        // The keyword is already lowercase from parse and is checked as a substring, so text
        // anywhere in the display name, base type or effect names can satisfy it.
        return hay.contains(potionKeyword);
    }

    private static String potionDescriptor(ItemStack stack) {
        StringBuilder sb = new StringBuilder();
        if (stack.hasItemMeta() && stack.getItemMeta() != null && stack.getItemMeta().hasDisplayName()) {
            sb.append(stack.getItemMeta().getDisplayName().toLowerCase(Locale.ROOT)).append(' ');
        }
        // Any error while reading potion meta is swallowed, so the text built so far is returned
        // and the keyword check simply fails instead of throwing.
        try {
            if (stack.getItemMeta() instanceof org.bukkit.inventory.meta.PotionMeta) {
                org.bukkit.inventory.meta.PotionMeta pm = (org.bukkit.inventory.meta.PotionMeta) stack.getItemMeta();
                try {
                    org.bukkit.potion.PotionType base = pm.getBasePotionType();
                    if (base != null) sb.append(base.name().toLowerCase(Locale.ROOT)).append(' ');
                } catch (Throwable ignored) { /* base type unavailable */ }
                if (pm.hasCustomEffects()) {
                    for (org.bukkit.potion.PotionEffect ef : pm.getCustomEffects()) {
                        sb.append(ef.getType().getName().toLowerCase(Locale.ROOT)).append(' ');
                    }
                }
            }
        } catch (Throwable ignored) {}
        return sb.toString();
    }

    /**
     * cat must be the lowercase form that parse stores, while m.name() is the upper-case enum
     * name. The suffixes include the underscore, so "DIAMOND_PICKAXE" ends in "KAXE", not "_AXE",
     * and is not an any_axe.
     */
    public static boolean categoryMatches(String cat, org.bukkit.Material m) {
        String name = m.name();
        switch (cat) {
            case "any_sword": return name.endsWith("_SWORD");
            case "any_axe": return name.endsWith("_AXE");
            case "any_pickaxe": return name.endsWith("_PICKAXE");
            case "any_shovel": return name.endsWith("_SHOVEL");
            case "any_hoe": return name.endsWith("_HOE");
            case "any_tool":
                return name.endsWith("_PICKAXE") || name.endsWith("_AXE") || name.endsWith("_SHOVEL")
                        || name.endsWith("_HOE") || name.equals("SHEARS") || name.equals("FLINT_AND_STEEL")
                        || name.endsWith("_SWORD");
            case "any_helmet": return name.endsWith("_HELMET") || name.equals("TURTLE_HELMET");
            case "any_chestplate": return name.endsWith("_CHESTPLATE") || name.equals("ELYTRA");
            case "any_leggings": return name.endsWith("_LEGGINGS");
            case "any_boots": return name.endsWith("_BOOTS");
            case "any_armor":
                return name.endsWith("_HELMET") || name.endsWith("_CHESTPLATE")
                        || name.endsWith("_LEGGINGS") || name.endsWith("_BOOTS")
                        || name.equals("TURTLE_HELMET") || name.equals("ELYTRA");
            case "any_bow": return name.equals("BOW") || name.equals("CROSSBOW");
            case "any_book":
                return name.equals("BOOK") || name.equals("ENCHANTED_BOOK")
                        || name.equals("WRITABLE_BOOK") || name.equals("WRITTEN_BOOK");
            default: return false;
        }
    }

    public Kind kind() { return kind; }
    public String raw() { return raw; }

    /** Pretty label for GUI display. */
    public String display() {
        switch (kind) {
            case MATERIAL:
                return prettyMaterial(material.name());
            case POTION:
                // Only the first character is capitalized, so "water_breathing" shows as "Potion
                // of Water_breathing".
                return potionKeyword == null ? "Any Potion" : "Potion of " + capitalize(potionKeyword);
            case CATEGORY:
                return prettyCategory(category);
        }
        // Reached only if kind is none of the three enum cases.
        return raw;
    }

    private static String prettyCategory(String c) {
        // "any_pickaxe" becomes "Any Pickaxe".
        String base = c.startsWith("any_") ? c.substring(4) : c;
        return "Any " + capitalize(base);
    }

    private static String prettyMaterial(String enumName) {
        // Each underscore-separated word is capitalized and joined with spaces, so "DRAGON_BREATH"
        // becomes "Dragon Breath".
        String[] parts = enumName.toLowerCase(Locale.ROOT).split("_");
        StringBuilder sb = new StringBuilder();
        for (String p : parts) {
            if (sb.length() > 0) sb.append(' ');
            sb.append(capitalize(p));
        }
        return sb.toString();
    }

    private static String capitalize(String s) {
        // Null and empty strings are returned unchanged.
        if (s == null || s.isEmpty()) return s;
        return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }
}
