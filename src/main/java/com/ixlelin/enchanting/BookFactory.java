package com.ixlelin.enchanting;

import java.util.Collections;
import java.util.Locale;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.EnchantmentStorageMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

/**
 * Mints the forge's enchanted books, reads the enchants any enchanted book stores, and names an
 * enchant with its level for messages and lore.
 */
public final class BookFactory {

    private static final int[] ROMAN_VALUES = {1000, 900, 500, 400, 100, 90, 50, 40, 10, 9, 5, 4, 1};
    private static final String[] ROMAN_DIGITS = {"M", "CM", "D", "CD", "C", "XC", "L", "XL", "X", "IX", "V", "IV", "I"};

    private final EnchantingRework plugin;

    public BookFactory(EnchantingRework plugin) {
        this.plugin = plugin;
    }

    /** One enchanted book storing the enchant; a reusable one is tagged with the plugin's key. */
    public ItemStack mint(Enchantment enchant, int level, boolean reusable) {
        ItemStack book = new ItemStack(Material.ENCHANTED_BOOK);
        EnchantmentStorageMeta meta = (EnchantmentStorageMeta) book.getItemMeta();
        meta.addStoredEnchant(enchant, level, true);
        if (reusable) meta.getPersistentDataContainer().set(plugin.reusableKey(), PersistentDataType.BYTE, (byte) 1);
        book.setItemMeta(meta);
        return book;
    }

    public boolean isReusable(ItemStack stack) {
        ItemMeta meta = stack.getItemMeta();
        return meta != null && meta.getPersistentDataContainer().has(plugin.reusableKey(), PersistentDataType.BYTE);
    }

    /** The enchants an enchanted book stores; empty for anything else. */
    public Map<Enchantment, Integer> storedEnchants(ItemStack stack) {
        if (stack.getItemMeta() instanceof EnchantmentStorageMeta meta) return meta.getStoredEnchants();
        return Collections.emptyMap();
    }

    /** The enchant's name from its key and the level in Roman numerals, e.g. "Bane Of Arthropods II". */
    public static String describe(Enchantment enchant, int level) {
        StringBuilder name = new StringBuilder();
        for (String word : enchant.getKey().getKey().split("_")) {
            if (word.isEmpty()) continue;
            name.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1).toLowerCase(Locale.ROOT)).append(' ');
        }
        for (int i = 0; i < ROMAN_VALUES.length; i++) {
            for (; level >= ROMAN_VALUES[i]; level -= ROMAN_VALUES[i]) name.append(ROMAN_DIGITS[i]);
        }
        return name.toString().trim();
    }
}
