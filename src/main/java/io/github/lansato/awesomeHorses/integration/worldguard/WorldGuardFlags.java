/*
 * Registers six flags in WorldGuard's global flag registry and bundles them into an immutable
 * holder: five allow/deny state flags and one flag whose value is an EntryAction. Each flag is
 * first created fresh. If the name is already taken, the existing flag is reused when its type
 * matches; otherwise a warning is logged and that field stays null. WorldGuardRegionGuard reads
 * the package-private fields directly and skips any gate whose flag is null.
 */
package io.github.lansato.awesomeHorses.integration.worldguard;

import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.protection.flags.EnumFlag;
import com.sk89q.worldguard.protection.flags.Flag;
import com.sk89q.worldguard.protection.flags.StateFlag;
import com.sk89q.worldguard.protection.flags.registry.FlagConflictException;
import com.sk89q.worldguard.protection.flags.registry.FlagRegistry;

import io.github.lansato.awesomeHorses.region.EntryAction;

import java.util.logging.Logger;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Registers (or reuses) the plugin's WorldGuard flags. */
public final class WorldGuardFlags {

    /**
     * Null when the name was already held by a flag of another type, so readers must skip that
     * check rather than dereference the field.
     */
    final @Nullable StateFlag mounts;
    final @Nullable StateFlag summon;
    final @Nullable StateFlag ride;
    final @Nullable StateFlag claim;
    final @Nullable StateFlag doubleJump;
    final @Nullable EnumFlag<EntryAction> onEnter;

    private WorldGuardFlags(@Nullable StateFlag mounts, @Nullable StateFlag summon,
                            @Nullable StateFlag ride, @Nullable StateFlag claim,
                            @Nullable StateFlag doubleJump, @Nullable EnumFlag<EntryAction> onEnter) {
        this.mounts = mounts;
        this.summon = summon;
        this.ride = ride;
        this.claim = claim;
        this.doubleJump = doubleJump;
        this.onEnter = onEnter;
    }

    /**
     * These names are the keys region owners use when setting the flags, so changing one changes
     * which region setting is read.
     */
    public static @NotNull WorldGuardFlags register(@NotNull Logger logger) {
        FlagRegistry registry = WorldGuard.getInstance().getFlagRegistry();
        return new WorldGuardFlags(
                registerState(registry, "awesomehorses-mounts", logger),
                registerState(registry, "awesomehorses-summon", logger),
                registerState(registry, "awesomehorses-ride", logger),
                registerState(registry, "awesomehorses-claim", logger),
                registerState(registry, "awesomehorses-double-jump", logger),
                registerEnum(registry, "awesomehorses-on-enter", logger)
        );
    }

    private static @Nullable StateFlag registerState(FlagRegistry registry, String name, Logger logger) {
        try {
            // The second argument makes ALLOW the default, so a place where no region sets this
            // flag permits the action.
            StateFlag flag = new StateFlag(name, true);
            registry.register(flag);
            return flag;
        } catch (FlagConflictException ex) {
            // A conflict means another flag already owns this name, for example one left from an
            // earlier load; it is reused only when it is also a StateFlag.
            Flag<?> existing = registry.get(name);
            if (existing instanceof StateFlag state) return state;
            logger.warning("WorldGuard flag '" + name + "' is already registered with a different type; gate disabled.");
            return null;
        }
    }

    private static @Nullable EnumFlag<EntryAction> registerEnum(FlagRegistry registry, String name, Logger logger) {
        try {
            EnumFlag<EntryAction> flag = new EnumFlag<>(name, EntryAction.class);
            registry.register(flag);
            return flag;
        } catch (FlagConflictException ex) {
            Flag<?> existing = registry.get(name);
            // Type erasure hides the type argument, so the enum class itself is compared; this
            // check is what makes the unchecked cast below hold.
            if (existing instanceof EnumFlag<?> enumFlag && enumFlag.getEnumClass() == EntryAction.class) {
                @SuppressWarnings("unchecked")
                EnumFlag<EntryAction> typed = (EnumFlag<EntryAction>) enumFlag;
                return typed;
            }
            logger.warning("WorldGuard flag '" + name + "' is already registered with a different type; entry actions disabled.");
            return null;
        }
    }
}
