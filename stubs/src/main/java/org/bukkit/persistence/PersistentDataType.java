/* Stand-in for the game server's API, written from this plugin's calls; not the real server. */
package org.bukkit.persistence;

/** The kind of a value kept in a PersistentDataContainer. */
public final class PersistentDataType<T> {
    public static final PersistentDataType<Byte> BYTE = new PersistentDataType<>(Byte.class);

    private final Class<T> type;

    private PersistentDataType(Class<T> type) { this.type = type; }

    boolean holds(Object value) { return type.isInstance(value); }
}
