package io.github.lansato.awesomeHorses.api.item;

import java.util.Optional;

import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;

/**
 * Registry of {@link ItemResolver}s. Consumers {@link #register register} resolvers
 * under a {@link ResolverPriority} and {@link #resolve resolve} items through them.
 */
public interface ItemResolverRegistry {

    /** Adds {@code resolver} at {@code priority}. */
    void register(@NotNull ItemResolver resolver, @NotNull ResolverPriority priority);

    /** The resolution of {@code item} by the registered resolvers, or empty. */
    @NotNull Optional<ResolvedItem> resolve(@NotNull ItemStack item);
}
