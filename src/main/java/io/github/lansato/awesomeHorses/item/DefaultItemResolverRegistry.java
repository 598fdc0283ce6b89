/*
 * Keeps item resolvers in a list sorted by priority, highest ordinal first, and asks each in turn
 * to resolve a stack. The first non-empty result is returned and later resolvers are not
 * consulted. An empty registry, or no match, yields an empty Optional.
 */
package io.github.lansato.awesomeHorses.item;

import io.github.lansato.awesomeHorses.api.item.ItemResolver;
import io.github.lansato.awesomeHorses.api.item.ItemResolverRegistry;
import io.github.lansato.awesomeHorses.api.item.ResolvedItem;
import io.github.lansato.awesomeHorses.api.item.ResolverPriority;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;

/** Runs resolvers in descending {@link ResolverPriority} order; the first match claims the item. */
public final class DefaultItemResolverRegistry implements ItemResolverRegistry {

    private final List<Registration> registrations = new ArrayList<>();

    @Override
    public void register(@NotNull ItemResolver resolver, @NotNull ResolverPriority priority) {
        registrations.add(new Registration(resolver, priority));
        // Re-sorting after every add keeps the list ordered for resolve; the sort is stable, so
        // resolvers of equal priority stay in registration order.
        registrations.sort(Comparator.comparingInt((Registration r) -> r.priority().ordinal()).reversed());
    }

    @Override
    public @NotNull Optional<ResolvedItem> resolve(@NotNull ItemStack item) {
        for (Registration registration : registrations) {
            Optional<ResolvedItem> resolved = registration.resolver().resolve(item);
            if (resolved.isPresent()) return resolved;
        }
        return Optional.empty();
    }

    private record Registration(ItemResolver resolver, ResolverPriority priority) { }
}
