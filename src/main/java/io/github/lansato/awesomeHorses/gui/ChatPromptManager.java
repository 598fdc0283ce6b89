package io.github.lansato.awesomeHorses.gui;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Tracks one pending chat question per player. A menu arms a question here,
 * and the listener consumes the player's next chat message as the answer.
 */
public final class ChatPromptManager {

    /**
     * The type picks the handler in ChatPromptListener.process.
     */
    public enum Type { RENAME, TRUST }

    /** A captured question: what to do with the reply, which mount it targets and its menu's origin. */
    public record Prompt(@NotNull Type type, @NotNull UUID mountId, @NotNull MountOptionsMenu.Origin origin) {}

    /** Concurrent map: chat fires asynchronously. */
    private final ConcurrentMap<UUID, Prompt> pending = new ConcurrentHashMap<>();

    /** Arms the next chat message from {@code player} to answer this question. */
    public void await(@NotNull UUID player, @NotNull Type type, @NotNull UUID mountId,
                      @NotNull MountOptionsMenu.Origin origin) {
        // put replaces any earlier pending question for this player, so only the latest one gets
        // answered.
        pending.put(player, new Prompt(type, mountId, origin));
    }

    /** @return whether {@code player} currently has an unanswered question. */
    public boolean has(@NotNull UUID player) {
        return pending.containsKey(player);
    }

    /**
     * Removes and returns the player's pending question, disarming it.
     *
     * @return the question, or {@code null} when none was pending
     */
    @Nullable
    public Prompt consume(@NotNull UUID player) {
        // remove is atomic. When two threads race, exactly one receives the prompt and the other
        // gets null.
        return pending.remove(player);
    }
}
