package com.ixlelin.enchanting;

import java.util.List;

import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemStack;

/**
 * One forge recipe. The forge contents match when every required ingredient
 * token is satisfied by a DIFFERENT slot, and no slot is left holding an
 * extra (unconsumed) item.
 */
public final class Recipe {

    private final String id;
    private final List<IngredientToken> ingredients;
    private final Enchantment enchant;
    private final int level;
    private final int costLevels;
    private final int costLapis;

    public Recipe(String id, List<IngredientToken> ingredients, Enchantment enchant,
                  int level, int costLevels, int costLapis) {
        this.id = id;
        this.ingredients = ingredients;
        this.enchant = enchant;
        // Level is at least 1 and both costs are at least 0, so negative config values become 1
        // and 0.
        this.level = Math.max(1, level);
        this.costLevels = Math.max(0, costLevels);
        this.costLapis = Math.max(0, costLapis);
    }

    /**
     * Check whether the forge contents match this recipe.
     * Each token consumes a free slot it matches, and every
     * occupied slot must be consumed (no leftover items).
     */
    public boolean matches(List<ItemStack> forgeStacks) {
        // nulls/AIR are treated as empty.
        boolean[] used = new boolean[forgeStacks.size()];

        // First-fit assignment of tokens to slots, with backtracking.
        int[] slotOf = new int[ingredients.size()];
        int t = 0;
        int from = 0;
        while (t < ingredients.size()) {
            IngredientToken token = ingredients.get(t);
            // Each token takes the first unused matching slot from `from` on. A token with none
            // sends the previous token on to its next matching slot, so tokens [any_tool,
            // any_sword] against [DIAMOND_SWORD, SHEARS] match: any_tool moves to the shears.
            boolean satisfied = false;
            for (int i = from; i < forgeStacks.size(); i++) {
                if (used[i]) continue;
                if (token.matches(forgeStacks.get(i))) {
                    // Stack amount is ignored: a stack of five fills one token, not five.
                    used[i] = true;
                    slotOf[t++] = i;
                    from = 0;
                    satisfied = true;
                    break;
                }
            }
            if (satisfied) continue;
            if (t == 0) return false;
            used[slotOf[--t]] = false;
            from = slotOf[t] + 1;
        }

        // Every occupied slot must be consumed — no extra items allowed.
        for (int i = 0; i < forgeStacks.size(); i++) {
            ItemStack s = forgeStacks.get(i);
            boolean present = (s != null && s.getType() != org.bukkit.Material.AIR && s.getAmount() > 0);
            // An item in any unconsumed slot rejects the recipe. With no ingredients, only an
            // all-empty forge matches.
            if (present && !used[i]) return false;
        }
        return true;
    }

    public String id() { return id; }
    public List<IngredientToken> ingredients() { return ingredients; }
    public Enchantment enchant() { return enchant; }
    public int level() { return level; }
    public int costLevels() { return costLevels; }
    public int costLapis() { return costLapis; }
}
