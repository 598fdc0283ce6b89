package io.github.lansato.awesomeHorses.item;

import com.google.gson.JsonParser;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.UUID;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.profile.PlayerProfile;
import org.bukkit.profile.PlayerTextures;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Gives a player head a custom skin from a template's {@code head-texture}: a skin URL, a bare
 * texture hash, or the Base64 {@code textures} value of a profile.
 */
public final class HeadTextures {

    private static final String TEXTURE_URL = "http://textures.minecraft.net/texture/";
    private static final Pattern HASH = Pattern.compile("[0-9a-fA-F]{32,}");

    private HeadTextures() {
    }

    /** Sets the skin; a null, blank or unreadable texture leaves the meta unchanged. */
    public static void apply(@NotNull SkullMeta meta, @Nullable String texture) {
        if (texture == null || texture.isBlank()) return;
        URL skin = skinUrl(texture.trim());
        if (skin == null) return;
        // The same texture always gets the same profile id, so equal heads stack.
        PlayerProfile profile = Bukkit.createPlayerProfile(
                UUID.nameUUIDFromBytes(texture.getBytes(StandardCharsets.UTF_8)));
        PlayerTextures textures = profile.getTextures();
        textures.setSkin(skin);
        profile.setTextures(textures);
        meta.setOwnerProfile(profile);
    }

    private static URL skinUrl(String texture) {
        try {
            if (texture.startsWith("http://") || texture.startsWith("https://")) {
                return URI.create(texture).toURL();
            }
            if (HASH.matcher(texture).matches()) {
                return URI.create(TEXTURE_URL + texture).toURL();
            }
            // {"textures":{"SKIN":{"url":"..."}}}, Base64-encoded
            String json = new String(Base64.getDecoder().decode(texture), StandardCharsets.UTF_8);
            return URI.create(JsonParser.parseString(json).getAsJsonObject().getAsJsonObject("textures")
                    .getAsJsonObject("SKIN").get("url").getAsString()).toURL();
        } catch (RuntimeException | MalformedURLException ex) {
            // Not Base64, not JSON, or no SKIN url in it.
            return null;
        }
    }
}
