package io.github.lansato.awesomeHorses.item;

import io.github.lansato.awesomeHorses.api.item.ItemResolver;
import io.github.lansato.awesomeHorses.api.item.ResolvedItem;

import java.util.Optional;

import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;

/**
 * The built-in {@link ItemResolver}: recognises items carrying our item id PDC (tagged by {@link NativeItemFactory})
 * whose id is present in the {@link ItemCatalog}.
 */
public final class NativeItemResolver implements ItemResolver {

    private final ItemKeys keys;
    private final ItemCatalog catalog;

    public NativeItemResolver(@NotNull ItemKeys keys, @NotNull ItemCatalog catalog) {
        this.keys = keys;
        this.catalog = catalog;
    }

    @Override
    @NotNull
    public Optional<ResolvedItem> resolve(@NotNull ItemStack stack) {
        // If catalog.get returns null for an id no longer in the catalog, map yields an empty
        // Optional, so stale tagged items resolve to nothing.
        return keys.readId(stack)
                .map(catalog::get)
                .map(def -> ResolvedItem.builder(def.role(), def.id())
                        .tier(def.tier())
                        .build());
    }

    @Override
    @NotNull
    public String name() {
        return "native";
    }
}
