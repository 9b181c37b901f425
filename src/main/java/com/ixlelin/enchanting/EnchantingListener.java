package com.ixlelin.enchanting;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Turns the {@link EnchantingGui} inventory into a working forge/apply machine.
 *
 * <h3>Item movement</h3>
 * Every click in the top inventory is cancelled and handled here
 * ({@link #handleTopClick}), mimicking the vanilla click types:
 * <ul>
 *   <li>LEFT click: pick up / place / merge / swap.</li>
 *   <li>RIGHT click: pick up half, or place one.</li>
 *   <li>SHIFT-click from the player inventory: move the clicked stack to the
 *       auto-destination picked by {@link #chooseDestination}.</li>
 *   <li>NUMBER KEY: swap with the chosen hotbar slot.</li>
 * </ul>
 * Double-click {@code COLLECT_TO_CURSOR} from the player inventory and any drag
 * that touches a top slot are cancelled.
 */
public final class EnchantingListener implements Listener {

    /**
     * One BookFactory per listener, built from the plugin when the listener is constructed.
     */
    private final EnchantingRework plugin;
    private final BookFactory books;

    public EnchantingListener(EnchantingRework plugin) {
        this.plugin = plugin;
        this.books = new BookFactory(plugin);
    }

    //  1) Opening the GUI

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onInteract(PlayerInteractEvent event) {
        // Checked on every interaction, so a config reload takes effect without re-registering the
        // listener.
        if (!plugin.cfg().interceptTable()) return;
        if (event.getAction() != Action.RIGHT_CLICK_BLOCK) return;

        Block block = event.getClickedBlock();
        if (block == null || block.getType() != Material.ENCHANTING_TABLE) return;

        Player player = event.getPlayer();
        // Sneaking with a block in hand lets the player place blocks against
        // the table instead of opening the GUI.
        if (player.isSneaking() && event.getItem() != null
                && event.getItem().getType().isBlock()) {
            return;
        }
        if (!player.hasPermission("enchanting.use")) return;

        // Cancelling stops the vanilla enchanting screen from opening as well as this GUI.
        event.setCancelled(true);
        // Every open builds a new EnchantingGui, so each player works in a separate inventory.
        new EnchantingGui().open(player);
        player.playSound(player.getLocation(), Sound.BLOCK_ENCHANTMENT_TABLE_USE, 0.7f, 1.2f);
    }

    //  2) Cancel drags that touch a top slot

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onDrag(InventoryDragEvent event) {
        // For a drag, the event inventory is the top inventory, so this only matches while an
        // EnchantingGui is open.
        if (!(event.getInventory().getHolder() instanceof EnchantingGui)) return;
        // Cancel any drag that touches a top-slot (raw slots 0-53).
        for (int slot : event.getRawSlots()) {
            // The top inventory comes first in raw numbering, so raw slots below SIZE are its own.
            if (slot < EnchantingGui.SIZE) {
                event.setCancelled(true);
                return;
            }
        }
    }

    //  3) Full click handling

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onClick(InventoryClickEvent event) {
        Inventory top = event.getView().getTopInventory();
        InventoryHolder holder = top.getHolder();
        // Clicks in the player's own inventory also arrive here while the GUI is open. This check
        // is on the top inventory, not on the clicked one.
        if (!(holder instanceof EnchantingGui)) return;
        // Non-player clickers can't receive items, so their clicks are only cancelled.
        if (!(event.getWhoClicked() instanceof Player)) {
            event.setCancelled(true);
            return;
        }
        Player player = (Player) event.getWhoClicked();
        EnchantingGui gui = (EnchantingGui) holder;
        Inventory inv = gui.getInventory();

        Inventory clickedInv = event.getClickedInventory();
        // Not cancelled, so dropping the cursor item outside the window keeps vanilla behaviour.
        if (clickedInv == null) {
            // Click outside any window.
            return;
        }

        boolean inTop = clickedInv.equals(inv);

        if (!inTop) {
            // Click in the player's own inventory.
            if (event.isShiftClick()) {
                // Cancelled before the manual move so vanilla doesn't also move the same stack.
                event.setCancelled(true);
                handleShiftFromPlayer(player, inv, event);
                // Previews are rebuilt after every change this listener makes to the top
                // inventory.
                recompute(inv, player);
            } else {
                // Double-click collect-to-cursor could pull items out of the
                // top inventory, so block it.
                if (event.getAction() == InventoryAction.COLLECT_TO_CURSOR) {
                    event.setCancelled(true);
                }
            }
            return;
        }

        // Click inside the GUI's top inventory: always cancelled and resolved
        // by `handleTopClick`.
        event.setCancelled(true);
        // The top inventory comes first in raw numbering, so the raw slot equals the GUI slot
        // index here.
        int slot = event.getRawSlot();
        handleTopClick(player, inv, slot, event);
        recompute(inv, player);
    }

    //  Slot-level click handlers

    // All top-slot interaction flows through here. Result slots are take-only;
    // input slots do a proper pickup/place/swap.
    private void handleTopClick(Player player, Inventory inv, int slot, InventoryClickEvent event) {
        // Result slots are checked first so a click there can never place the cursor item into a
        // preview.
        if (EnchantingGui.RESULT_SLOTS.contains(slot)) {
            handleResultTake(player, inv, slot, event);
            return;
        }
        // Any other top slot is ignored; the click is already cancelled, so it stays inert.
        if (!isInputSlot(slot)) return;

        ItemStack cursor = event.getCursor();
        ItemStack current = inv.getItem(slot);
        boolean cursorEmpty = isEmpty(cursor);
        boolean currentEmpty = isEmpty(current);
        ClickType ct = event.getClick();

        // A number-key click doesn't use the cursor, so it is handled before the cursor checks.
        if (ct == ClickType.NUMBER_KEY) {
            handleNumberKey(player, inv, slot, event);
            return;
        }

        boolean rightClick = event.isRightClick();

        if (cursorEmpty && currentEmpty) return;

        if (cursorEmpty) {
            // Pick up (full stack on LEFT, half on RIGHT).
            if (rightClick && current.getAmount() > 1) {
                // Half rounds up toward the cursor. With 5 in the slot, 3 go to the cursor and 2
                // stay.
                int half = (current.getAmount() + 1) / 2;
                ItemStack taken = current.clone();
                taken.setAmount(half);
                ItemStack left = current.clone();
                left.setAmount(current.getAmount() - half);
                player.setItemOnCursor(taken);
                inv.setItem(slot, left);
            } else {
                player.setItemOnCursor(current.clone());
                inv.setItem(slot, null);
            }
            return;
        }

        // Cursor non-empty. Enforce slot-content rules before accepting a place
        // or swap. Pickups (empty cursor) don't need validation.
        if (!slotAccepts(slot, cursor)) return;

        if (currentEmpty) {
            if (rightClick) {
                ItemStack one = cursor.clone();
                one.setAmount(1);
                inv.setItem(slot, one);
                ItemStack rest = cursor.clone();
                rest.setAmount(cursor.getAmount() - 1);
                // The rest is null when the cursor held only one item, which leaves the cursor
                // empty.
                player.setItemOnCursor(rest.getAmount() <= 0 ? null : rest);
            } else {
                inv.setItem(slot, cursor.clone());
                player.setItemOnCursor(null);
            }
            return;
        }

        // Both non-empty: merge if similar, otherwise swap.
        if (current.isSimilar(cursor)) {
            // Example: max 64, slot 60, cursor 10 on a left click gives move 4, and 6 stay on the
            // cursor. A full slot gives move 0 and nothing changes; it never swaps.
            int max = current.getMaxStackSize();
            int moveable = rightClick ? 1 : cursor.getAmount();
            int space = max - current.getAmount();
            int move = Math.min(space, moveable);
            if (move > 0) {
                ItemStack merged = current.clone();
                merged.setAmount(current.getAmount() + move);
                inv.setItem(slot, merged);
                ItemStack rest = cursor.clone();
                rest.setAmount(cursor.getAmount() - move);
                player.setItemOnCursor(rest.getAmount() <= 0 ? null : rest);
            }
        } else {
            // Dissimilar stacks swap whole, whatever their sizes.
            player.setItemOnCursor(current.clone());
            inv.setItem(slot, cursor.clone());
        }
    }

    // Number-key swap with hotbar slots 0-8; the hotbar item has to be valid
    // for the top slot it lands in.
    private void handleNumberKey(Player player, Inventory inv, int slot,
                                 InventoryClickEvent event) {
        int button = event.getHotbarButton();
        // Values outside the hotbar range 0-8 are ignored.
        if (button < 0 || button > 8) return;
        org.bukkit.inventory.PlayerInventory pi = player.getInventory();
        ItemStack hotbar = pi.getItem(button);
        ItemStack current = inv.getItem(slot);

        boolean hotbarEmpty = isEmpty(hotbar);
        boolean currentEmpty = isEmpty(current);

        if (hotbarEmpty && currentEmpty) return;

        // Taking from the GUI into an empty hotbar slot needs no slotAccepts check.
        if (hotbarEmpty) {
            pi.setItem(button, currentEmpty ? null : current.clone());
            inv.setItem(slot, null);
            return;
        }

        // The hotbar item must be valid for this slot, or the swap doesn't happen.
        if (!slotAccepts(slot, hotbar)) return;
        pi.setItem(button, currentEmpty ? null : current.clone());
        inv.setItem(slot, hotbar.clone());
    }

    // Which input slots are legal?
    private boolean isInputSlot(int slot) {
        return EnchantingGui.INPUT_SLOTS.contains(slot);
    }

    // Does `slot` accept the item in `stack`? We only enforce that the lapis
    // slot (12) only gets LAPIS_LAZULI; every other input accepts anything.
    private boolean slotAccepts(int slot, ItemStack stack) {
        if (isEmpty(stack)) return true;
        // 12 is the lapis slot; only LAPIS_LAZULI may go there.
        if (slot == EnchantingGui.LAPIS_SLOT) {
            return stack.getType() == Material.LAPIS_LAZULI;
        }
        return true;
    }

    //  Shift-from-player distribution

    private void handleShiftFromPlayer(Player player, Inventory inv, InventoryClickEvent event) {
        // The current item is the clicked stack in the player's inventory. Setting it below
        // changes that inventory slot.
        ItemStack moving = event.getCurrentItem();
        if (isEmpty(moving)) return;

        Integer dest = chooseDestination(inv, moving);
        if (dest == null) return;

        ItemStack destStack = inv.getItem(dest);
        if (isEmpty(destStack)) {
            inv.setItem(dest, moving.clone());
            event.setCurrentItem(null);
        } else if (destStack.isSimilar(moving)) {
            int max = destStack.getMaxStackSize();
            int space = max - destStack.getAmount();
            int move = Math.min(space, moving.getAmount());
            // If the destination is already full, nothing moves and the player's stack stays where
            // it was.
            if (move > 0) {
                ItemStack merged = destStack.clone();
                merged.setAmount(destStack.getAmount() + move);
                inv.setItem(dest, merged);
                ItemStack rest = moving.clone();
                rest.setAmount(moving.getAmount() - move);
                event.setCurrentItem(rest.getAmount() <= 0 ? null : rest);
            }
        }
        // If destStack is non-empty and not similar, a shift-click does
        // nothing rather than swap.
    }

    // Pick which top-slot should receive a moved item.
    // Priority:
    //   1. Lapis always goes to the lapis slot.
    //   2. An enchanted book always goes to the book slot.
    //   3. Target if it "looks enchantable" and the target slot is empty.
    //   4. First empty forge slot.
    private Integer chooseDestination(Inventory inv, ItemStack stack) {
        // Lapis and enchanted books never fall through to other slots. If 12 or 40 holds something
        // that can't merge, the shift-click does nothing.
        Material type = stack.getType();
        // 1. Lapis takes priority.
        if (type == Material.LAPIS_LAZULI) return EnchantingGui.LAPIS_SLOT;

        // 2. Enchanted book destined for the apply book slot.
        if (type == Material.ENCHANTED_BOOK) return EnchantingGui.APPLY_BOOK;

        // 3. Applying path: item goes to the target slot if it looks enchantable.
        if (looksEnchantable(type) && isEmpty(inv.getItem(EnchantingGui.APPLY_TARGET))) {
            return EnchantingGui.APPLY_TARGET;
        }

        // 4. Forging path: first free forge slot.
        for (int s : EnchantingGui.FORGE_SLOTS) {
            // Only an empty forge slot is returned, so shift-clicks never merge into forge stacks.
            if (isEmpty(inv.getItem(s))) return s;
        }
        // Null means no slot is free, and the shift-click is a no-op.
        return null;
    }

    //  Result-slot take: the only way output reaches the player

    private void handleResultTake(Player player, Inventory inv, int slot, InventoryClickEvent event) {
        ItemStack preview = inv.getItem(slot);
        if (isEmpty(preview)) return;
        // Results are only taken with an empty cursor.
        if (!isEmpty(event.getCursor())) return;

        // 7 is the forge result slot and 43 the apply result. The preview stack itself is never
        // handed out.
        if (slot == EnchantingGui.FORGE_RESULT) {
            commitForge(player, inv);
        } else if (slot == EnchantingGui.APPLY_RESULT) {
            commitApply(player, inv);
        }
    }

    /**
     * The recipe is matched again from the forge inputs. Forge stacks aren't consumed; only levels
     * and lapis are.
     */
    private void commitForge(Player player, Inventory inv) {
        List<ItemStack> forge = forgeStacks(inv);
        Recipe recipe = plugin.cfg().matchRecipe(forge);
        if (recipe == null) return;

        ItemStack lapis = inv.getItem(EnchantingGui.LAPIS_SLOT);
        // A non-lapis or empty slot counts as 0 lapis.
        int haveLapis = (lapis != null && lapis.getType() == Material.LAPIS_LAZULI)
                ? lapis.getAmount() : 0;

        // Level cost
        if (player.getLevel() < recipe.costLevels()) {
            notify(player, ChatColor.RED + "You need " + recipe.costLevels()
                    + " levels to forge that book.");
            fail(player);
            return;
        }

        // Both costs are checked before anything is debited, so a failure leaves levels and lapis
        // untouched.
        if (haveLapis < recipe.costLapis()) {
            notify(player, ChatColor.RED + "You need " + recipe.costLapis()
                    + " lapis to forge that book.");
            fail(player);
            return;
        }

        // Consume / debit
        debitLevels(player, recipe.costLevels());
        if (recipe.costLapis() > 0) {
            // Example: 5 lapis and a cost of 3 leave 2; a cost of 5 clears the slot.
            int left = haveLapis - recipe.costLapis();
            if (left <= 0) inv.setItem(EnchantingGui.LAPIS_SLOT, null);
            else {
                ItemStack newLapis = lapis.clone();
                newLapis.setAmount(left);
                inv.setItem(EnchantingGui.LAPIS_SLOT, newLapis);
            }
        }

        // Fresh book, not the annotated preview in the result slot.
        ItemStack book = books.mint(recipe.enchant(), recipe.level(), plugin.cfg().reusableBooks());
        // A full player inventory drops the book at the player's feet rather than losing it.
        giveOrDrop(player, book);
        success(player);
        notify(player, ChatColor.GREEN + "Forged " + BookFactory.describe(recipe.enchant(), recipe.level()) + ".");
    }

    private void commitApply(Player player, Inventory inv) {
        ItemStack target = inv.getItem(EnchantingGui.APPLY_TARGET);
        ItemStack book = inv.getItem(EnchantingGui.APPLY_BOOK);
        ApplyResult ar = computeApply(target, book);
        // A null result means the inputs changed or can't combine; the click then does nothing.
        if (ar == null) return;

        int cost = plugin.cfg().applyCostLevels();
        if (player.getLevel() < cost) {
            notify(player, ChatColor.RED + "You need " + cost + " levels to apply that.");
            fail(player);
            return;
        }

        debitLevels(player, cost);
        // Only one target is consumed, matching the single-item result built in computeApply.
        consumeOne(inv, EnchantingGui.APPLY_TARGET);
        // Kept only if the config allows reusable books and this book is marked reusable.
        // Otherwise one book is used up.
        boolean reusable = plugin.cfg().reusableBooks() && books.isReusable(book);
        if (!reusable) {
            consumeOne(inv, EnchantingGui.APPLY_BOOK);
        }

        giveOrDrop(player, ar.result);
        success(player);
        StringBuilder applied = new StringBuilder();
        for (Map.Entry<Enchantment, Integer> e : ar.applied.entrySet()) {
            if (applied.length() > 0) applied.append(", ");
            applied.append(BookFactory.describe(e.getKey(), e.getValue()));
        }
        notify(player, ChatColor.GREEN + "Applied " + applied
                + (reusable ? ChatColor.GRAY + " (book kept)." : "."));
    }

    //  Preview computation
    //
    //  Previews are annotated copies of what `commit*` would produce, so the
    //  player can see recipes / outputs at a glance. They are NOT the source of
    //  truth at commit time - commit* recomputes from inputs.

    private void recompute(Inventory inv, Player player) {
        // Forge preview.
        Recipe recipe = plugin.cfg().matchRecipe(forgeStacks(inv));
        // Slot 7 is either overwritten or cleared, so a stale preview never survives a change.
        if (recipe != null) {
            ItemStack preview = books.mint(recipe.enchant(), recipe.level(), plugin.cfg().reusableBooks());
            annotatePreview(preview,
                    ChatColor.GRAY + "Cost: " + ChatColor.AQUA + recipe.costLevels() + " levels"
                            + (recipe.costLapis() > 0 ? ChatColor.GRAY + ", " + ChatColor.AQUA + recipe.costLapis() + " lapis" : ""),
                    ChatColor.YELLOW + "Click to forge (blueprint kept).");
            inv.setItem(EnchantingGui.FORGE_RESULT, preview);
        } else {
            inv.setItem(EnchantingGui.FORGE_RESULT, null);
        }

        // Apply preview.
        ItemStack target = inv.getItem(EnchantingGui.APPLY_TARGET);
        ItemStack book = inv.getItem(EnchantingGui.APPLY_BOOK);
        ApplyResult ar = computeApply(target, book);
        if (ar != null) {
            ItemStack preview = ar.result.clone();
            // Uses the same reusable rule as commitApply, so the lore matches what the apply will
            // do.
            boolean reusable = plugin.cfg().reusableBooks() && books.isReusable(book);
            annotatePreview(preview,
                    ChatColor.GRAY + "Cost: " + ChatColor.AQUA + plugin.cfg().applyCostLevels() + " levels",
                    reusable ? ChatColor.GREEN + "Book is reusable (kept)." : ChatColor.GRAY + "Book is consumed.",
                    ChatColor.YELLOW + "Click to apply.");
            inv.setItem(EnchantingGui.APPLY_RESULT, preview);
        } else {
            inv.setItem(EnchantingGui.APPLY_RESULT, null);
        }
    }

    // Compute whether `book` can be applied to `target` and, if so, what the
    // resulting item would look like. Returns null on any compatibility failure
    // so the apply result slot simply stays empty.
    private ApplyResult computeApply(ItemStack target, ItemStack book) {
        if (isEmpty(target) || isEmpty(book)) return null;
        if (book.getType() != Material.ENCHANTED_BOOK) return null;
        // Books can't be targets, so one book is never applied onto another.
        if (target.getType() == Material.ENCHANTED_BOOK
                || target.getType() == Material.BOOK) return null;

        Map<Enchantment, Integer> stored = books.storedEnchants(book);
        if (stored.isEmpty()) return null;

        ItemStack result = target.clone();
        // Only one item of a stacked target is enchanted.
        result.setAmount(1);
        ItemMeta meta = result.getItemMeta();
        if (meta == null) return null;

        Map<Enchantment, Integer> applied = new HashMap<>();
        for (Map.Entry<Enchantment, Integer> entry : stored.entrySet()) {
            Enchantment ench = entry.getKey();
            int level = entry.getValue();

            boolean canEnchant;
            try {
                // An exception from canEnchantItem counts as not enchantable, so that enchant is
                // skipped rather than failing the click.
                canEnchant = ench.canEnchantItem(result);
            } catch (Throwable t) {
                canEnchant = false;
            }
            if (!canEnchant) continue;

            // Checked against the target's enchants and those already taken from this same book.
            if (conflictsWithExisting(ench, meta, applied)) continue;

            int existing = meta.getEnchantLevel(ench);
            // An enchant at an equal or higher level on the target is kept, and the book's entry
            // is skipped.
            if (existing >= level) continue; // never downgrade; silently skip

            // Levels above the normal maximum are accepted as stored on the book.
            meta.addEnchant(ench, level, true);
            applied.put(ench, level);
        }

        // If no stored enchant could be applied, there is no result, so the result slot stays
        // empty.
        if (applied.isEmpty()) return null;
        result.setItemMeta(meta);
        return new ApplyResult(result, applied);
    }

    // True if `candidate` can't be placed alongside its peers (existing enchants
    // on the meta, or ones already queued for the current apply).
    private boolean conflictsWithExisting(Enchantment candidate, ItemMeta meta,
                                          Map<Enchantment, Integer> pending) {
        // The same enchant is skipped so that upgrading its level isn't seen as a conflict.
        for (Enchantment have : meta.getEnchants().keySet()) {
            if (have.equals(candidate)) continue;
            if (safeConflict(candidate, have)) return true;
        }
        for (Enchantment have : pending.keySet()) {
            if (have.equals(candidate)) continue;
            if (safeConflict(candidate, have)) return true;
        }
        return false;
    }

    // Treats an exception from `conflictsWith` as "no conflict".
    private boolean safeConflict(Enchantment a, Enchantment b) {
        try {
            // Both directions are asked, so a conflict declared by only one side still counts.
            return a.conflictsWith(b) || b.conflictsWith(a);
        } catch (Throwable t) {
            return false;
        }
    }

    //  Close: return anything still in the input slots to the player
    //  Result slots only ever hold previews, so they are just cleared.

    @EventHandler
    public void onClose(InventoryCloseEvent event) {
        if (!(event.getInventory().getHolder() instanceof EnchantingGui)) return;
        Inventory inv = event.getInventory();
        HumanEntity who = event.getPlayer();

        // Previews are cleared before the inputs are returned, so a preview is never given out as
        // an item.
        inv.setItem(EnchantingGui.FORGE_RESULT, null);
        inv.setItem(EnchantingGui.APPLY_RESULT, null);

        // Return every input-slot's contents to the player so nothing placed
        // into the top inventory is lost on close.
        for (int slot : EnchantingGui.INPUT_SLOTS) {
            ItemStack stack = inv.getItem(slot);
            if (isEmpty(stack)) continue;
            // Only a Player viewer gets the items back; the slot is cleared either way.
            if (who instanceof Player) giveOrDrop((Player) who, stack.clone());
            inv.setItem(slot, null);
        }
    }

    //  Small helpers

    private List<ItemStack> forgeStacks(Inventory inv) {
        // Keeps FORGE_SLOTS order and includes null for empty slots, so the recipe matcher sees
        // every position.
        List<ItemStack> list = new ArrayList<>(EnchantingGui.FORGE_SLOTS.length);
        for (int s : EnchantingGui.FORGE_SLOTS) list.add(inv.getItem(s));
        return list;
    }

    private void consumeOne(Inventory inv, int slot) {
        ItemStack s = inv.getItem(slot);
        if (isEmpty(s)) return;
        if (s.getAmount() <= 1) {
            inv.setItem(slot, null);
        } else {
            ItemStack left = s.clone();
            left.setAmount(s.getAmount() - 1);
            inv.setItem(slot, left);
        }
    }

    // Pull XP levels out of the player, clamped at 0.
    private void debitLevels(Player player, int levels) {
        // Example: level 3 minus 5 gives 0, not -2.
        int newLevel = Math.max(0, player.getLevel() - levels);
        player.setLevel(newLevel);
    }

    private void giveOrDrop(Player player, ItemStack stack) {
        if (isEmpty(stack)) return;
        // addItem returns whatever didn't fit, and those stacks are dropped.
        Map<Integer, ItemStack> leftover = player.getInventory().addItem(stack);
        for (ItemStack rest : leftover.values()) {
            player.getWorld().dropItemNaturally(player.getLocation(), rest);
        }
    }

    private static boolean isEmpty(ItemStack stack) {
        // A stack of amount 0 or less counts as empty, as does AIR or null.
        return stack == null || stack.getType() == Material.AIR || stack.getAmount() <= 0;
    }

    // True if a material name looks like something that commonly receives a
    // Minecraft enchant. This is "looks", not exhaustive - the add-enchant API
    // still gates correctness at apply time via canEnchantItem().
    private boolean looksEnchantable(Material m) {
        // Only used to route shift-clicks to slot 38. Whether an enchant actually fits is still
        // decided by canEnchantItem in computeApply.
        String n = m.name();
        return n.endsWith("_SWORD") || n.endsWith("_PICKAXE") || n.endsWith("_AXE")
                || n.endsWith("_SHOVEL") || n.endsWith("_HOE")
                || n.endsWith("_HELMET") || n.endsWith("_CHESTPLATE")
                || n.endsWith("_LEGGINGS") || n.endsWith("_BOOTS")
                || n.equals("BOW") || n.equals("CROSSBOW") || n.equals("TRIDENT")
                || n.equals("FISHING_ROD") || n.equals("SHEARS") || n.equals("SHIELD")
                || n.equals("ELYTRA") || n.equals("TURTLE_HELMET") || n.equals("FLINT_AND_STEEL")
                || n.equals("MACE");
    }

    // Append lore lines to a preview stack so cost and "Click to ..." notes
    // show in the result slot.
    private void annotatePreview(ItemStack stack, String... extraLore) {
        ItemMeta meta = stack.getItemMeta();
        if (meta == null) return;
        // The existing lore is copied and extended, never replaced.
        List<String> lore = meta.hasLore() ? new ArrayList<>(meta.getLore()) : new ArrayList<>();
        for (String l : extraLore) lore.add(l);
        meta.setLore(lore);
        stack.setItemMeta(meta);
    }

    // Action-bar message, with a chat fallback if sending it fails.
    private void notify(Player player, String msg) {
        try {
            // Any failure sending to the action bar falls back to a plain chat message.
            player.spigot().sendMessage(ChatMessageType.ACTION_BAR,
                    new TextComponent(msg));
        } catch (Throwable t) {
            player.sendMessage(msg);
        }
    }

    private void success(Player player) {
        player.playSound(player.getLocation(), Sound.BLOCK_ENCHANTMENT_TABLE_USE, 0.8f, 1.4f);
    }

    private void fail(Player player) {
        player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_NO, 0.7f, 1.0f);
    }

    //  Result holder for computeApply
    private static final class ApplyResult {
        final ItemStack result;
        final Map<Enchantment, Integer> applied;
        ApplyResult(ItemStack result, Map<Enchantment, Integer> applied) {
            this.result = result;
            this.applied = applied;
        }
    }
}
