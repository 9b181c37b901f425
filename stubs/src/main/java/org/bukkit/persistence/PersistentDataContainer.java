/* Stand-in for the game server's API, written from this plugin's calls; not the real server. */
package org.bukkit.persistence;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.NamespacedKey;

/** Values that plugins keep on an item under their own keys. */
public class PersistentDataContainer implements Cloneable {
    private final Map<NamespacedKey, Object> values = new LinkedHashMap<>();

    public <T> void set(NamespacedKey key, PersistentDataType<T> type, T value) { values.put(key, value); }

    /** Whether a value of that kind is kept under the key. */
    public <T> boolean has(NamespacedKey key, PersistentDataType<T> type) { return type.holds(values.get(key)); }

    public boolean isEmpty() { return values.isEmpty(); }

    @Override
    public PersistentDataContainer clone() {
        PersistentDataContainer copy = new PersistentDataContainer();
        copy.values.putAll(values);
        return copy;
    }

    @Override
    public boolean equals(Object o) { return o instanceof PersistentDataContainer c && values.equals(c.values); }

    @Override
    public int hashCode() { return values.hashCode(); }

    @Override
    public String toString() { return values.toString(); }
}
