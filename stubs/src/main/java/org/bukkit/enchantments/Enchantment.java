/* Stand-in for the game server's API, written from this plugin's calls; not the real server. */
package org.bukkit.enchantments;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;

/**
 * The vanilla enchantments: key, legacy name, max level, the items each can go on (a pattern over
 * material names) and the sets whose members exclude each other.
 */
public final class Enchantment {
    private static final Map<NamespacedKey, Enchantment> BY_KEY = new HashMap<>();
    private static final Map<String, Enchantment> BY_NAME = new HashMap<>();

    private static final String ARMOR = ".*_(HELMET|CHESTPLATE|LEGGINGS|BOOTS)";
    private static final String DIGGER = ".*_(PICKAXE|AXE|SHOVEL|HOE)";
    private static final String BREAKABLE = ARMOR + "|" + DIGGER
            + "|.*_SWORD|ELYTRA|SHIELD|BOW|CROSSBOW|TRIDENT|MACE|FISHING_ROD|SHEARS|FLINT_AND_STEEL";
    private static final String[][] EXCLUSIVE = {
            {"sharpness", "smite", "bane_of_arthropods", "density", "breach"},
            {"protection", "fire_protection", "blast_protection", "projectile_protection"},
            {"depth_strider", "frost_walker"}, {"fortune", "silk_touch"}, {"infinity", "mending"},
            {"multishot", "piercing"}, {"riptide", "loyalty"}, {"riptide", "channeling"}};

    static {
        add("protection", "PROTECTION_ENVIRONMENTAL", 4, ARMOR);
        add("fire_protection", "PROTECTION_FIRE", 4, ARMOR);
        add("feather_falling", "PROTECTION_FALL", 4, ".*_BOOTS");
        add("blast_protection", "PROTECTION_EXPLOSIONS", 4, ARMOR);
        add("projectile_protection", "PROTECTION_PROJECTILE", 4, ARMOR);
        add("respiration", "OXYGEN", 3, ".*_HELMET");
        add("aqua_affinity", "WATER_WORKER", 1, ".*_HELMET");
        add("thorns", "THORNS", 3, ARMOR);
        add("depth_strider", "DEPTH_STRIDER", 3, ".*_BOOTS");
        add("frost_walker", "FROST_WALKER", 2, ".*_BOOTS");
        add("binding_curse", "BINDING_CURSE", 1, ARMOR + "|ELYTRA");
        add("soul_speed", "SOUL_SPEED", 3, ".*_BOOTS");
        add("swift_sneak", "SWIFT_SNEAK", 3, ".*_LEGGINGS");
        add("sharpness", "DAMAGE_ALL", 5, ".*_(SWORD|AXE)");
        add("smite", "DAMAGE_UNDEAD", 5, ".*_(SWORD|AXE)|MACE");
        add("bane_of_arthropods", "DAMAGE_ARTHROPODS", 5, ".*_(SWORD|AXE)|MACE");
        add("knockback", "KNOCKBACK", 2, ".*_SWORD");
        add("fire_aspect", "FIRE_ASPECT", 2, ".*_SWORD|MACE");
        add("looting", "LOOT_BONUS_MOBS", 3, ".*_SWORD");
        add("sweeping_edge", "SWEEPING_EDGE", 3, ".*_SWORD");
        add("efficiency", "DIG_SPEED", 5, DIGGER + "|SHEARS");
        add("silk_touch", "SILK_TOUCH", 1, DIGGER);
        add("unbreaking", "DURABILITY", 3, BREAKABLE);
        add("fortune", "LOOT_BONUS_BLOCKS", 3, DIGGER);
        add("power", "ARROW_DAMAGE", 5, "BOW");
        add("punch", "ARROW_KNOCKBACK", 2, "BOW");
        add("flame", "ARROW_FIRE", 1, "BOW");
        add("infinity", "ARROW_INFINITE", 1, "BOW");
        add("luck_of_the_sea", "LUCK", 3, "FISHING_ROD");
        add("lure", "LURE", 3, "FISHING_ROD");
        add("loyalty", "LOYALTY", 3, "TRIDENT");
        add("impaling", "IMPALING", 5, "TRIDENT");
        add("riptide", "RIPTIDE", 3, "TRIDENT");
        add("channeling", "CHANNELING", 1, "TRIDENT");
        add("multishot", "MULTISHOT", 1, "CROSSBOW");
        add("quick_charge", "QUICK_CHARGE", 3, "CROSSBOW");
        add("piercing", "PIERCING", 4, "CROSSBOW");
        add("mending", "MENDING", 1, BREAKABLE);
        add("vanishing_curse", "VANISHING_CURSE", 1, BREAKABLE);
        add("density", "DENSITY", 5, "MACE");
        add("breach", "BREACH", 4, "MACE");
        add("wind_burst", "WIND_BURST", 3, "MACE");
    }

    private final NamespacedKey key;
    private final int maxLevel;
    private final Pattern items;

    private Enchantment(NamespacedKey key, int maxLevel, Pattern items) {
        this.key = key;
        this.maxLevel = maxLevel;
        this.items = items;
    }

    private static void add(String key, String legacyName, int maxLevel, String items) {
        Enchantment e = new Enchantment(NamespacedKey.minecraft(key), maxLevel, Pattern.compile(items));
        BY_KEY.put(e.key, e);
        BY_NAME.put(legacyName, e);
    }

    public static Enchantment getByKey(NamespacedKey key) { return BY_KEY.get(key); }

    /** By the legacy upper-case name, such as DAMAGE_ALL. */
    public static Enchantment getByName(String name) { return BY_NAME.get(name); }

    public NamespacedKey getKey() { return key; }

    public int getMaxLevel() { return maxLevel; }

    /**
     * Only the material's name is matched against the fixed pattern given to add; the item's meta
     * and amount play no part, and any material no pattern names gives false. The real server asks
     * the game's own item rules instead.
     */
    public boolean canEnchantItem(ItemStack item) { return items.matcher(item.getType().name()).matches(); }

    public boolean conflictsWith(Enchantment other) {
        if (other == this) return false;
        for (String[] set : EXCLUSIVE) {
            // Exclusivity comes only from the fixed EXCLUSIVE table: two enchantments conflict
            // when both keys appear together in one set, so a pair the table leaves out never
            // conflicts here.
            if (Arrays.asList(set).contains(key.getKey()) && Arrays.asList(set).contains(other.key.getKey())) return true;
        }
        return false;
    }

    @Override
    public String toString() { return key.toString(); }
}
