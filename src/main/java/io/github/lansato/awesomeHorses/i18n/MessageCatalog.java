/*
 * Stores message strings and string lists per language code and answers lookups with a fallback
 * chain. The chain tries the requested language first, then the default language, and for single
 * strings finally the key itself. The constructor copies each language's entries into an immutable
 * map, so later changes to the caller's inner maps do not reach the catalog.
 */
package io.github.lansato.awesomeHorses.i18n;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class MessageCatalog {

    private final Map<String, Map<String, String>> translationsByLanguage;
    private final Map<String, Map<String, List<String>>> listsByLanguage;
    private final String defaultLanguage;

    /**
     * Catalog with no list entries, so rawList always returns null.
     */
    public MessageCatalog(@NotNull Map<String, Map<String, String>> translationsByLanguage,
                          @NotNull String defaultLanguage) {
        this(translationsByLanguage, Map.of(), defaultLanguage);
    }

    public MessageCatalog(@NotNull Map<String, Map<String, String>> translationsByLanguage,
                          @NotNull Map<String, Map<String, List<String>>> listsByLanguage,
                          @NotNull String defaultLanguage) {

        // Map.copyOf rejects null keys and values, so a language map holding a null entry makes
        // construction throw.
        var copy = new HashMap<String, Map<String, String>>();
        translationsByLanguage.forEach((language, entries) -> copy.put(language, Map.copyOf(entries)));
        this.translationsByLanguage = copy;

        var listCopy = new HashMap<String, Map<String, List<String>>>();
        listsByLanguage.forEach((language, entries) -> listCopy.put(language, Map.copyOf(entries)));
        this.listsByLanguage = listCopy;

        this.defaultLanguage = defaultLanguage;
    }

    @NotNull
    public String raw(@NotNull String language, @NotNull String key) {

        var value = lookup(language, key);
        if (value != null) {
            return value;
        }

        // Fall back to the default language, then to the key itself
        var fallback = lookup(defaultLanguage, key);
        return fallback != null ? fallback : key;
    }

    @Nullable
    public List<String> rawList(@NotNull String language, @NotNull String key) {

        var value = lookupList(language, key);
        // Unlike raw, there is no fallback to the key: null means neither the language nor the
        // default has a list under this key.
        return value != null ? value : lookupList(defaultLanguage, key);
    }

    public boolean has(@NotNull String language, @NotNull String key) {
        return lookup(language, key) != null || lookup(defaultLanguage, key) != null;
    }

    /**
     * Only the string map is checked, so a language that has list entries alone counts as unknown.
     */
    public boolean hasLanguage(@NotNull String language) {
        return translationsByLanguage.containsKey(language);
    }

    private String lookup(String language, String key) {

        var entries = translationsByLanguage.get(language);
        return entries != null ? entries.get(key) : null;
    }

    private List<String> lookupList(String language, String key) {

        var entries = listsByLanguage.get(language);
        return entries != null ? entries.get(key) : null;
    }
}
