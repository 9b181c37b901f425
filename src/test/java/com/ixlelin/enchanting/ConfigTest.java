/*
 * Checks how EnchantConfig turns config.yml into recipes, how IngredientToken parses one
 * ingredient string and tests an item against it, and how Recipe matches the forge's three input
 * slots. The loading test goes through config(...), the same reload the command uses, and reads
 * results from plugin.cfg() and the captured log. The other two tests build tokens and recipes
 * directly.
 */
package com.ixlelin.enchanting;

import static org.bukkit.Material.DIRT;
import static org.bukkit.Material.IRON_SWORD;
import static org.bukkit.Material.STONE;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.potion.PotionType;
import org.junit.jupiter.api.Test;

/** Recipes from config.yml: ingredient tokens, enchant names, defaults, clamps and matching. */
class ConfigTest extends ServerTestBase {

    @Test
    void refreshLoadsGoodRecipesWithDefaultsAndSkipsEachBadOneWithAWarning() throws Exception {
        // Each entry tests one rule. plain takes level 4, one below sharpness's maximum of 5, with
        // cost-levels 7 taken from apply-cost-levels and 1 lapis by default. legacy names smite by
        // its old key damage_undead; its level 0 rises to 1 and its negative costs rise to 0.
        // single's Mending has a maximum of 1, so its default level stays 1 rather than 0. The
        // other five, scalar included, are dropped.
        config("apply-cost-levels: 7\nrecipes:\n"
                + "  plain: {ingredients: ['minecraft:stone'], result-enchant: 'minecraft:sharpness'}\n"
                + "  legacy: {ingredients: [dirt], result-enchant: damage_undead, level: 0, cost-levels: -1, cost-lapis: -2}\n"
                + "  single: {ingredients: [any_sword], result-enchant: Mending}\n"
                + "  scalar: 5\n"
                + "  empty: {result-enchant: sharpness}\n"
                + "  four: {ingredients: [stone, dirt, book, arrow], result-enchant: sharpness}\n"
                + "  unknown: {ingredients: [unobtainium], result-enchant: sharpness}\n"
                + "  enchantless: {ingredients: [stone], result-enchant: sharpest}\n");
        EnchantConfig cfg = plugin.cfg();
        // Only the three good recipes load, kept in file order.
        assertEquals(List.of("plain", "legacy", "single"), List.copyOf(cfg.byId().keySet()));
        Recipe plain = cfg.byId().get("plain");
        assertEquals(List.of(ench("sharpness"), 4, 7, 1), List.of(plain.enchant(), plain.level(), plain.costLevels(), plain.costLapis()));
        Recipe legacy = cfg.byId().get("legacy");
        assertEquals(List.of(ench("smite"), 1, 0, 0), List.of(legacy.enchant(), legacy.level(), legacy.costLevels(), legacy.costLapis()));
        assertEquals(1, cfg.byId().get("single").level());
        assertTrue(log.contains("WARNING Recipe 'empty' has no ingredients - skipped."));
        // Three is the number of forge input slots, so a fourth ingredient rejects the whole
        // recipe.
        assertTrue(log.contains("WARNING Recipe 'four' lists 4 ingredients but the forge has only 3 slots - skipped."));
        assertTrue(log.contains("WARNING Recipe 'unknown' has an unrecognised ingredient 'unobtainium' - skipped."));
        assertTrue(log.contains("WARNING Recipe 'enchantless' has an unknown result-enchant 'sharpest' - skipped."));
        assertTrue(log.contains("INFO Loaded 3 enchanting recipe(s)."));
        // matchRecipe takes the three input slots in order, with null for an empty one; a lone
        // stone in the middle slot is enough for plain.
        assertEquals(plain, cfg.matchRecipe(Arrays.asList(null, item(STONE, 1), null)));
        // A blank enchant name resolves to null instead of throwing.
        assertNull(EnchantConfig.resolveEnchantment("  "));

        // With the switch off the default level is the enchant's maximum, 5 for sharpness.
        config("default-level-weaker-than-max: false\nrecipes:\n  plain: {ingredients: [stone], result-enchant: sharpness}\n");
        assertEquals(5, plugin.cfg().byId().get("plain").level());
        // With no recipes key the other keys still load, as the apply cost of 3 shows, and the
        // recipe list is left empty with a warning.
        config("apply-cost-levels: 3\n");
        assertTrue(log.contains("WARNING No 'recipes' section in config.yml - no book-forge recipes loaded."));
        assertEquals(3, plugin.cfg().applyCostLevels());
        assertTrue(plugin.cfg().recipes().isEmpty());
    }

    @Test
    void ingredientTokensParseNamesPotionsAndCategories() {
        // An unknown material, a namespace other than minecraft and a blank string all parse to
        // null.
        assertNull(IngredientToken.parse("unobtainium"));
        assertNull(IngredientToken.parse("other:stone"));
        assertNull(IngredientToken.parse(" "));
        // Whitespace, letter case and the minecraft: prefix are ignored.
        IngredientToken stone = IngredientToken.parse(" Minecraft:STONE ");
        assertTrue(stone.matches(item(STONE, 1)));
        // A stack of amount 0 counts as no item.
        assertFalse(stone.matches(item(STONE, 0)));
        assertFalse(stone.matches(item(DIRT, 1)));

        ItemStack swiftness = item(Material.SPLASH_POTION, 1);
        PotionMeta meta = (PotionMeta) swiftness.getItemMeta();
        meta.setBasePotionType(PotionType.SWIFTNESS);
        swiftness.setItemMeta(meta);
        // A bare potion token accepts any potion item, splash ones included; potion:<type> also
        // compares the base potion type, ignoring case.
        assertTrue(IngredientToken.parse("potion").matches(swiftness));
        assertFalse(IngredientToken.parse("potion").matches(item(Material.BOOK, 1)));
        assertTrue(IngredientToken.parse("potion:Swiftness").matches(swiftness));
        assertFalse(IngredientToken.parse("potion:strength").matches(swiftness));

        // Categories are not a plain substring test: any_axe refuses IRON_PICKAXE though its name
        // contains AXE. any_tool covers shears, any_armor the elytra and any_book a written book.
        assertTrue(IngredientToken.parse("any_axe").matches(item(Material.IRON_AXE, 1)));
        assertFalse(IngredientToken.parse("any_axe").matches(item(Material.IRON_PICKAXE, 1)));
        assertTrue(IngredientToken.parse("any_tool").matches(item(Material.SHEARS, 1)));
        assertTrue(IngredientToken.parse("any_armor").matches(item(Material.ELYTRA, 1)));
        assertTrue(IngredientToken.parse("any_book").matches(item(Material.WRITTEN_BOOK, 1)));
        // An unknown any_ category still parses, since matches is called on the result, but it
        // does not match stone.
        assertFalse(IngredientToken.parse("any_thing").matches(item(STONE, 1)));
    }

    @Test
    void recipeNeedsEachTokenInItsOwnSlotAndNoExtraItem() {
        Recipe r = new Recipe("r", List.of(IngredientToken.parse("stone"), IngredientToken.parse("any_sword")),
                ench("sharpness"), 1, 0, 0);
        // Token order need not follow slot order, and empty slots are skipped.
        assertTrue(r.matches(Arrays.asList(item(IRON_SWORD, 1), null, item(STONE, 1))));
        // Every token needs an item: stone alone leaves any_sword unmatched.
        assertFalse(r.matches(Arrays.asList(item(STONE, 1), null, null)));
        // An item that no token claims, the dirt, fails the whole match.
        assertFalse(r.matches(Arrays.asList(item(STONE, 1), item(IRON_SWORD, 1), item(DIRT, 1))));
        Recipe twoStones = new Recipe("s", List.of(IngredientToken.parse("stone"), IngredientToken.parse("stone")),
                ench("sharpness"), 1, 0, 0);
        // Tokens are counted against slots, not items: one stack of 5 stone fills only one of two
        // stone tokens.
        assertFalse(twoStones.matches(Arrays.asList(item(STONE, 5), null, null)));
    }
}
