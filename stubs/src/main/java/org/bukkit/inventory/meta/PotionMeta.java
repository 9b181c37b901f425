/* Stand-in for the game server's API, written from this plugin's calls; not the real server. */
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionType;

/** The meta of a potion: its base type and any custom effects. */
public class PotionMeta extends ItemMeta {
    private PotionType baseType;
    private List<PotionEffect> customEffects = new ArrayList<>();

    public PotionType getBasePotionType() { return baseType; }

    public void setBasePotionType(PotionType type) { baseType = type; }

    public boolean hasCustomEffects() { return !customEffects.isEmpty(); }

    public List<PotionEffect> getCustomEffects() { return new ArrayList<>(customEffects); }

    @Override
    protected List<Object> state() {
        List<Object> s = new ArrayList<>(super.state());
        s.add(baseType);
        s.add(customEffects);
        return s;
    }

    @Override
    public PotionMeta clone() {
        PotionMeta copy = (PotionMeta) super.clone();
        copy.customEffects = new ArrayList<>(customEffects);
        return copy;
    }

    @Override
    public String toString() { return super.toString() + (baseType == null ? "" : " potion=" + baseType); }
}
