// Stand-in for the Bukkit API (org.bukkit.event.player.PlayerArmorStandManipulateEvent), written from this project's callers.
package org.bukkit.event.player;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

public class PlayerArmorStandManipulateEvent extends PlayerInteractEntityEvent {
    private static final HandlerList HANDLERS = new HandlerList();
    private final ItemStack playerItem;

    /**
     * Bukkit also takes the stand's item and touched slot, and requires an ArmorStand.
     */
    public PlayerArmorStandManipulateEvent(Player who, Entity clickedEntity, ItemStack playerItem, EquipmentSlot hand) {
        super(who, clickedEntity, hand);
        this.playerItem = playerItem;
    }

    public ItemStack getPlayerItem() {
        return playerItem;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
