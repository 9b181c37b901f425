/* Stand-in for the game server's API, written from this plugin's calls; not the real server. */
package org.bukkit;

import java.util.Locale;

/** The materials this plugin and its config name, the vanilla gear of each tier, and a few plain blocks. */
public enum Material {
    AIR(0),
    STONE(true), DIRT(true), OAK_PLANKS(true), BOOKSHELF(true), ENCHANTING_TABLE(true), PITCHER_PLANT(true),
    GRAY_STAINED_GLASS_PANE(true), PURPLE_STAINED_GLASS_PANE(true),
    LAPIS_LAZULI, ARROW, BOOK, NAUTILUS_SHELL, PRISMARINE_CRYSTALS, DRAGON_BREATH, ARMADILLO_SCUTE,
    ENCHANTED_BOOK(1), WRITABLE_BOOK(1), WRITTEN_BOOK(16), POTION(1), SPLASH_POTION(1), LINGERING_POTION(1),
    WOODEN_SWORD(1), WOODEN_PICKAXE(1), WOODEN_AXE(1), WOODEN_SHOVEL(1), WOODEN_HOE(1),
    STONE_SWORD(1), STONE_PICKAXE(1), STONE_AXE(1), STONE_SHOVEL(1), STONE_HOE(1),
    IRON_SWORD(1), IRON_PICKAXE(1), IRON_AXE(1), IRON_SHOVEL(1), IRON_HOE(1),
    GOLDEN_SWORD(1), GOLDEN_PICKAXE(1), GOLDEN_AXE(1), GOLDEN_SHOVEL(1), GOLDEN_HOE(1),
    DIAMOND_SWORD(1), DIAMOND_PICKAXE(1), DIAMOND_AXE(1), DIAMOND_SHOVEL(1), DIAMOND_HOE(1),
    NETHERITE_SWORD(1), NETHERITE_PICKAXE(1), NETHERITE_AXE(1), NETHERITE_SHOVEL(1), NETHERITE_HOE(1),
    LEATHER_HELMET(1), LEATHER_CHESTPLATE(1), LEATHER_LEGGINGS(1), LEATHER_BOOTS(1),
    CHAINMAIL_HELMET(1), CHAINMAIL_CHESTPLATE(1), CHAINMAIL_LEGGINGS(1), CHAINMAIL_BOOTS(1),
    IRON_HELMET(1), IRON_CHESTPLATE(1), IRON_LEGGINGS(1), IRON_BOOTS(1),
    GOLDEN_HELMET(1), GOLDEN_CHESTPLATE(1), GOLDEN_LEGGINGS(1), GOLDEN_BOOTS(1),
    DIAMOND_HELMET(1), DIAMOND_CHESTPLATE(1), DIAMOND_LEGGINGS(1), DIAMOND_BOOTS(1),
    NETHERITE_HELMET(1), NETHERITE_CHESTPLATE(1), NETHERITE_LEGGINGS(1), NETHERITE_BOOTS(1),
    TURTLE_HELMET(1), ELYTRA(1), SHIELD(1), BOW(1), CROSSBOW(1), TRIDENT(1), MACE(1), FISHING_ROD(1),
    SHEARS(1), FLINT_AND_STEEL(1);

    private final boolean block;
    private final int maxStackSize;

    Material() { this(false, 64); }
    Material(boolean block) { this(block, 64); }
    Material(int maxStackSize) { this(false, maxStackSize); }
    Material(boolean block, int maxStackSize) {
        this.block = block;
        this.maxStackSize = maxStackSize;
    }

    public boolean isBlock() { return block; }

    public int getMaxStackSize() { return maxStackSize; }

    /** By name, in any case, with or without the minecraft: namespace; null when there is none. */
    public static Material matchMaterial(String name) {
        String n = name.trim().toUpperCase(Locale.ROOT).replace(' ', '_');
        if (n.startsWith("MINECRAFT:")) n = n.substring("MINECRAFT:".length());
        try {
            return valueOf(n);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
