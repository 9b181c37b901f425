/* Stand-in for the game server's API, written from this plugin's calls; not the real server. */
package org.bukkit;

public enum Sound { BLOCK_ENCHANTMENT_TABLE_USE, ENTITY_VILLAGER_NO }
