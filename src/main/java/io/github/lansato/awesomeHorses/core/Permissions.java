package io.github.lansato.awesomeHorses.core;

import java.util.List;

/** Central list of the plugin's permission nodes. */
public final class Permissions {
    // Player nodes
    public static final String USE = "awesomehorses.player.use";
    /**
     * These strings are the nodes servers grant. Changing one means existing grants stop matching.
     */
    public static final String RIDE = "awesomehorses.player.ride";
    public static final String TRUST = "awesomehorses.player.trust";
    public static final String RENAME = "awesomehorses.player.rename";
    public static final String CLAIM = "awesomehorses.player.claim";

    // Admin nodes
    public static final String ADMIN_GIVE = "awesomehorses.admin.give";
    public static final String ADMIN_GIVE_ITEM = "awesomehorses.admin.giveitem";
    public static final String ADMIN_RELOAD = "awesomehorses.admin.reload";
    public static final String ADMIN_SETLEVEL = "awesomehorses.admin.setlevel";
    public static final String ADMIN_RECOVER = "awesomehorses.admin.recover";
    public static final String ADMIN_MIGRATE = "awesomehorses.admin.migrate";

    /** Every admin node. */
    public static final List<String> ADMIN_NODES = List.of(
            ADMIN_GIVE, ADMIN_GIVE_ITEM, ADMIN_RELOAD, ADMIN_SETLEVEL, ADMIN_RECOVER, ADMIN_MIGRATE
    );

    // WorldGuard integration
    public static final String WORLDGUARD_BYPASS = "awesomehorses.worldguard.bypass";

    /** Roster-size grant, e.g. {@code awesomehorses.slots.5}; the highest held value applies. */
    public static final String SLOTS_PREFIX = "awesomehorses.slots.";

    /** Concurrent-summon grant, e.g. {@code awesomehorses.summons.2}. */
    public static final String SUMMONS_PREFIX = "awesomehorses.summons.";

    private Permissions() {
    }
}
