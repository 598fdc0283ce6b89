package io.github.lansato.awesomeHorses.gui;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;

import org.bukkit.inventory.ItemStack;
import org.bukkit.util.io.BukkitObjectInputStream;
import org.bukkit.util.io.BukkitObjectOutputStream;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Item arrays as one Base64 string, for a mount's storage and equipment snapshots. The array
 * length and its empty slots are kept, so every item comes back at its index.
 */
public final class InventorySerialization {

    private InventorySerialization() {
    }

    public static @NotNull String toBase64(@NotNull ItemStack[] items) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (BukkitObjectOutputStream out = new BukkitObjectOutputStream(bytes)) {
            out.writeInt(items.length);
            for (ItemStack item : items) {
                out.writeObject(item);
            }
        } catch (IOException ex) {
            throw new IllegalStateException("Could not serialize items: " + ex.getMessage(), ex);
        }
        return Base64.getEncoder().encodeToString(bytes.toByteArray());
    }

    /**
     * @return the items in their slots; an empty array for null or blank data
     * @throws IllegalStateException when the data cannot be read
     */
    public static @NotNull ItemStack[] fromBase64(@Nullable String data) {
        if (data == null || data.isBlank()) return new ItemStack[0];
        try (BukkitObjectInputStream in = new BukkitObjectInputStream(
                new ByteArrayInputStream(Base64.getDecoder().decode(data)))) {
            ItemStack[] items = new ItemStack[in.readInt()];
            for (int i = 0; i < items.length; i++) {
                items[i] = (ItemStack) in.readObject();
            }
            return items;
        } catch (IOException | ClassNotFoundException | RuntimeException ex) {
            throw new IllegalStateException("Could not read stored items: " + ex.getMessage(), ex);
        }
    }

    /** Whether any slot holds an item that is not air. */
    public static boolean hasItems(@NotNull ItemStack[] items) {
        for (ItemStack item : items) {
            if (item != null && !item.getType().isAir()) return true;
        }
        return false;
    }
}
