package io.github.lansato.awesomeHorses.integration;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Optional;

import org.bukkit.plugin.java.JavaPlugin;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Checks Spigot for a newer AwesomeHorses release, asynchronously and best-effort:
 * a failed/blocked request is swallowed (logged at FINE) so the server boots normally.
 */
public final class UpdateChecker {

    /** The Spigot resource id for AwesomeHorses. */
    private static final int SPIGOT_RESOURCE_ID = 137175;
    /** Spigot legacy update endpoint; returns the latest released version name as plain text. */
    private static final String UPDATE_API =
            "https://api.spigotmc.org/legacy/update.php?resource=";
    /** Connect/read timeout — kept short so a slow endpoint can't stall the check for long. */
    private static final int TIMEOUT_MILLIS = 5_000;

    private final JavaPlugin plugin;
    private final String currentVersion;
    /**
     * The newer version (as the endpoint reported it) once a check finds one, else {@code null}.
     * {@code volatile}: written on the async check thread, read on the main thread by
     * {@link UpdateNotifyListener}.
     */
    private volatile String newerVersion;

    public UpdateChecker(@NotNull JavaPlugin plugin) {
        this.plugin = plugin;
        this.currentVersion = plugin.getDescription().getVersion();
    }

    /** Runs one check off the main thread; logs + stores the outcome. */
    public void checkAsync() {
        plugin.getServer().getScheduler().runTaskAsynchronously(plugin, this::check);
    }

    private void check() {
        try {
            // A per-check query-param cache-buster so no intermediate cache serves a stale
            // "current version".
            HttpURLConnection connection = (HttpURLConnection) URI.create(endpointUrl(System.currentTimeMillis()))
                    .toURL().openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setRequestMethod("GET");
            connection.setUseCaches(false);

            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
                report(reader.readLine());
            }
        } catch (Exception ex) {
            // Offline / firewalled / timeout — an expected, harmless outcome. Kept at FINE so the
            // console stays quiet on offline servers.
            plugin.getLogger().fine("Update check failed: " + ex.getMessage());
        }
    }

    /**
     * The update-API URL for one check: the fixed resource id plus a per-check cache-busting query
     * param. Package-private for unit testing.
     */
    @NotNull
    static String endpointUrl(long cacheBuster) {
        return UPDATE_API + SPIGOT_RESOURCE_ID + "&nocache=" + cacheBuster;
    }

    private void report(String latest) {
        plugin.getLogger().fine("Update endpoint reported version: " + latest);
        if (!isNewer(latest, currentVersion)) {
            if (latest != null && !latest.isBlank()) {
                plugin.getLogger().info("AwesomeHorses is up to date (" + currentVersion + ").");
            }
            return;
        }
        String trimmed = latest.trim();
        this.newerVersion = trimmed;
        plugin.getLogger().warning("A new AwesomeHorses version is available: " + trimmed
                + " (running " + currentVersion + "). " + resourceUrl());
    }

    /**
     * True when {@code latest} is a strictly newer release than {@code current}. Compares dotted
     * numeric versions component-wise (so {@code 1.10.0} &gt; {@code 1.9.0}), ignoring a leading
     * {@code v}; a plain prefix test would mis-order those. When both share a core, a version
     * without a suffix sorts after one with a suffix. Pure for unit testing.
     */
    static boolean isNewer(@Nullable String latest, @NotNull String current) {
        if (latest == null || latest.isBlank()) {
            return false;
        }
        return compareVersions(latest, current) > 0;
    }

    /**
     * Orders two version strings: {@code <0} if {@code a < b}, {@code 0} if equal, {@code >0} if
     * {@code a > b}. Splits each into a leading numeric core and a trailing suffix — compares cores
     * component-wise, then the suffix (no suffix &gt; any suffix, otherwise lexicographic).
     */
    private static int compareVersions(@NotNull String a, @NotNull String b) {
        int[] coreA = numericParts(coreOf(a));
        int[] coreB = numericParts(coreOf(b));
        int length = Math.max(coreA.length, coreB.length);
        for (int i = 0; i < length; i++) {
            int diff = Integer.compare(i < coreA.length ? coreA[i] : 0, i < coreB.length ? coreB[i] : 0);
            if (diff != 0) {
                return diff;
            }
        }
        String suffixA = suffixOf(a);
        String suffixB = suffixOf(b);
        if (suffixA.isEmpty() && suffixB.isEmpty()) {
            return 0;
        }
        if (suffixA.isEmpty()) {
            return 1;
        }
        if (suffixB.isEmpty()) {
            return -1;
        }
        return suffixA.compareTo(suffixB);
    }

    /** Strips a single leading {@code v}/{@code V} ({@code "v1.2.3"} &rarr; {@code "1.2.3"}). */
    @NotNull
    private static String stripPrefix(@NotNull String raw) {
        String s = raw.trim();
        return !s.isEmpty() && (s.charAt(0) == 'v' || s.charAt(0) == 'V') ? s.substring(1) : s;
    }

    /** The leading numeric core of a version, stripped of any {@code v} and trailing suffix. */
    @NotNull
    private static String coreOf(@NotNull String raw) {
        String s = stripPrefix(raw);
        int end = 0;
        while (end < s.length() && (Character.isDigit(s.charAt(end)) || s.charAt(end) == '.')) {
            end++;
        }
        return s.substring(0, end);
    }

    /** The trailing suffix after the core, without leading {@code -}/{@code _}, lower-cased ({@code "-SNAPSHOT"} &rarr; {@code "snapshot"}). */
    @NotNull
    private static String suffixOf(@NotNull String raw) {
        String s = stripPrefix(raw).substring(coreOf(raw).length());
        while (!s.isEmpty() && (s.charAt(0) == '-' || s.charAt(0) == '_')) {
            s = s.substring(1);
        }
        return s.trim().toLowerCase(Locale.ROOT);
    }

    /** Parses a dotted core into its numeric components, tolerating non-numeric segments. */
    private static int[] numericParts(@NotNull String core) {
        if (core.isEmpty()) {
            return new int[0];
        }
        String[] segments = core.split("\\.");
        int[] parts = new int[segments.length];
        for (int i = 0; i < segments.length; i++) {
            try {
                parts[i] = segments[i].isEmpty() ? 0 : Integer.parseInt(segments[i]);
            } catch (NumberFormatException notNumeric) {
                parts[i] = 0;
            }
        }
        return parts;
    }

    /** The newer version string, once a check finds one; empty while up to date or not yet checked. */
    @NotNull
    public Optional<String> newerVersion() {
        return Optional.ofNullable(newerVersion);
    }

    /** The running plugin version. */
    @NotNull
    public String currentVersion() {
        return currentVersion;
    }

    /** The Spigot resource page, used as the download link. */
    @NotNull
    public String resourceUrl() {
        return "https://www.spigotmc.org/resources/" + SPIGOT_RESOURCE_ID;
    }
}
