/* Stand-in for the game server's API, written from this plugin's calls; not the real server. */
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.enchantments.Enchantment;
import org.bukkit.persistence.PersistentDataContainer;

/** Display name, lore, enchants and persistent data of an item. */
public class ItemMeta implements Cloneable {
    private String displayName;
    private List<String> lore;
    private Map<Enchantment, Integer> enchants = new LinkedHashMap<>();
    private PersistentDataContainer data = new PersistentDataContainer();

    public boolean hasDisplayName() { return displayName != null; }

    public String getDisplayName() { return displayName; }

    public void setDisplayName(String name) { displayName = name; }

    public boolean hasLore() { return lore != null; }

    public List<String> getLore() { return lore == null ? null : new ArrayList<>(lore); }

    public void setLore(List<String> lines) { lore = lines == null ? null : new ArrayList<>(lines); }

    /**
     * Unlike the server's own meta, which hands back a copy, this is a read-only view that follows
     * later addEnchant calls.
     */
    public Map<Enchantment, Integer> getEnchants() { return Collections.unmodifiableMap(enchants); }

    public int getEnchantLevel(Enchantment ench) { return enchants.getOrDefault(ench, 0); }

    /** Refused above the enchant's max level unless the restriction is ignored. */
    public boolean addEnchant(Enchantment ench, int level, boolean ignoreLevelRestriction) {
        // Levels below the enchant's start level are accepted here too, and true comes back even
        // when nothing changed, while the server reports whether the meta changed.
        if (!ignoreLevelRestriction && level > ench.getMaxLevel()) return false;
        enchants.put(ench, level);
        return true;
    }

    public PersistentDataContainer getPersistentDataContainer() { return data; }

    /** Everything that makes two metas equal. */
    protected List<Object> state() { return Arrays.asList(displayName, lore, enchants, data); }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && state().equals(((ItemMeta) o).state());
    }

    @Override
    public int hashCode() { return state().hashCode(); }

    @Override
    public ItemMeta clone() {
        try {
            ItemMeta copy = (ItemMeta) super.clone();
            copy.setLore(lore);
            copy.enchants = new LinkedHashMap<>(enchants);
            copy.data = data.clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        if (displayName != null) sb.append(" name=").append(displayName);
        if (lore != null) sb.append(" lore=").append(lore);
        if (!enchants.isEmpty()) sb.append(" enchants=").append(enchants);
        if (!data.isEmpty()) sb.append(" data=").append(data);
        return sb.toString();
    }
}
