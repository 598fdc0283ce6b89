package io.github.lansato.awesomeHorses.api.item;

import java.util.Optional;

import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;

/**
 * Maps an {@link ItemStack} to the role it plays for a mount.
 */
public interface ItemResolver {

    /** Returns the item's role, or empty when this resolver does not recognise the item. */
    @NotNull Optional<ResolvedItem> resolve(@NotNull ItemStack item);

    /** Name of this resolver. */
    @NotNull String name();
}
