package io.github.lansato.awesomeHorses.mount;

import io.github.lansato.awesomeHorses.mount.model.MountType;

import org.jetbrains.annotations.NotNull;

/**
 * How many passengers a mount can carry, from its type and saddle state.
 *
 * <p>A camel always carries two. Every other type carries two only with a duo
 * saddle, otherwise one.</p>
 */
public final class MountCapacity {

    private MountCapacity() {}

    /**
     * @param type         the mount's type
     * @param hasDuoSaddle whether the mount has a duo saddle
     * @return max passengers (1 or 2)
     */
    public static int maxPassengers(@NotNull MountType type, boolean hasDuoSaddle) {
        // Camels ignore hasDuoSaddle. The result is always 1 or 2.
        if (type == MountType.CAMEL) return 2;          // camels are two-seaters
        return hasDuoSaddle ? 2 : 1;                    // others need a duo saddle
    }
}
