package io.github.lansato.awesomeHorses.mount;

/** Why a spawned mount was despawned. */
public enum DespawnReason {
    /** Keep it spawned; no condition triggered. */
    NONE,
    /** The owner is in another world or too far away from the spawned mount. */
    TOO_FAR,
    /** Idle past the limit. */
    IDLE
}
