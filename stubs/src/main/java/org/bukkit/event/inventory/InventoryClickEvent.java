// Stand-in for the Bukkit API (org.bukkit.event.inventory.InventoryClickEvent), written from this project's callers.
package org.bukkit.event.inventory;

import org.bukkit.event.HandlerList;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/**
 * For a negative raw slot, getCurrentItem gives null and setCurrentItem discards the stack here,
 * while Bukkit stores and returns an item for clicks outside the window.
 */
public class InventoryClickEvent extends InventoryInteractEvent {
    private static final HandlerList HANDLERS = new HandlerList();
    private final int rawSlot;
    private final ClickType click;
    private final InventoryAction action;
    private final int hotbarKey;

    public InventoryClickEvent(InventoryView view, int rawSlot, ClickType click, InventoryAction action) {
        this(view, rawSlot, click, action, -1);
    }

    public InventoryClickEvent(InventoryView view, int rawSlot, ClickType click, InventoryAction action, int key) {
        super(view);
        this.rawSlot = rawSlot;
        this.click = click;
        this.action = action;
        this.hotbarKey = key;
    }

    public int getRawSlot() {
        return rawSlot;
    }

    public ClickType getClick() {
        return click;
    }

    public InventoryAction getAction() {
        return action;
    }

    public int getHotbarButton() {
        return hotbarKey;
    }

    public boolean isShiftClick() {
        return click.isShiftClick();
    }

    public boolean isRightClick() {
        return click.isRightClick();
    }

    public ItemStack getCursor() {
        return transaction.getCursor();
    }

    public void setCursor(ItemStack stack) {
        transaction.setCursor(stack);
    }

    public ItemStack getCurrentItem() {
        return rawSlot < 0 ? null : transaction.getItem(rawSlot);
    }

    public void setCurrentItem(ItemStack stack) {
        if (rawSlot >= 0) {
            transaction.setItem(rawSlot, stack);
        }
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
