package io.github.lansato.awesomeHorses.creation;

import com.google.gson.Gson;

import io.github.lansato.awesomeHorses.mount.model.Mount;
import io.github.lansato.awesomeHorses.mount.model.MountAnchor;
import io.github.lansato.awesomeHorses.mount.model.Rarity;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Builds a fresh {@link Mount} from a {@link MountTemplate}: rolls each stat, picks a rarity, and
 * rolls color + style from that rarity's vanilla-coat pool. Pure logic — no persistence, no Bukkit
 * entity.
 */
public final class MountFactory {

    /**
     * Gson instances are thread-safe, so one shared serializer serves every call.
     */
    private static final Gson GSON = new Gson();

    /** Gene keys written with a neutral value into every fresh mount's genetics. */
    private static final List<String> GENETIC_KEYS = List.of("speedGene", "jumpGene", "healthGene");

    /**
     * Constructs a mount from {@code template}, owned by {@code owner}. When the template does not
     * pin {@code color.roll} / {@code style} explicitly, the rolled {@code rarity} also picks a
     * vanilla coat from {@code rarityCoats} — so rarity maps to cosmetic quality.
     */
    @NotNull
    public Mount create(@NotNull MountTemplate template, @NotNull UUID owner,
                        @NotNull Random random, @NotNull RarityCoats rarityCoats) {
        // Draws on the shared Random happen in this order: rarity, speed, jump, health, regen,
        // acceleration, then the coat. With a seeded Random, reordering these lines or turning a
        // fixed stat into a range shifts every later draw.
        StatRoller roller = new StatRoller(random);
        Rarity rarity = template.rarityWeights() != null
                ? roller.rollRarity(template.rarityWeights()) : Rarity.COMMON;

        double speed = roller.roll(template.speed(), rarity);
        double jump = roller.roll(template.jump(), rarity);
        double health = roller.roll(template.health(), rarity);
        // Regen and acceleration are floored at zero, so a -0.1:0.2 range rolling -0.05 stores
        // 0.0. Speed, jump and health are kept as rolled.
        double regen = Math.max(0.0, roller.roll(template.regen(), rarity));
        double acceleration = Math.max(0.0, roller.roll(template.acceleration(), rarity));

        String color;
        String style;
        // Either field alone takes this branch. A style with an empty roll-set leaves the color
        // null, and a roll-set without a style leaves the style null.
        if (!template.colorRoll().isEmpty() || template.style() != null) {
            // The template pinned the coat explicitly — honor it over the rarity default.
            color = rollColor(template.colorRoll(), random);
            style = template.style();
        } else {
            // The rolled rarity picks the vanilla coat (may be null when the rarity pool is
            // empty or unconfigured, leaving the mount coat-less for that rarity).
            RarityCoats.Coat coat = rarityCoats.roll(rarity, random);
            color = coat != null ? coat.color() : null;
            style = coat != null ? coat.style() : null;
        }

        return Mount.builder()
                .id(UUID.randomUUID())
                .ownerUuid(owner)
                .type(template.baseEntity())
                .rarity(rarity)
                .displayName(template.displayName())
                .baseSpeed(speed)
                .baseJump(jump)
                .baseHealth(health)
                .baseRegen(regen)
                .baseAcceleration(acceleration)
                .coatColor(color)
                .coatStyle(style)
                .headTexture(template.headTexture())
                .iconMaterial(template.iconMaterial())
                .iconModelData(template.iconModelData())
                .geneticsJson(neutralGeneticsJson())
                .level(template.level())
                .fireImmune(template.fireImmune())
                .templateId(template.id())
                .anchor(MountAnchor.STALL)
                .build();
    }

    /** Picks a color from the template's roll-set, or null when no colors are configured. */
    @Nullable
    private String rollColor(@NotNull List<String> colors, @NotNull Random random) {
        // Each entry is equally likely, so listing a color twice doubles its chance.
        return colors.isEmpty() ? null : colors.get(random.nextInt(colors.size()));
    }

    /** Serializes a neutral (1.0) genetics map for the mount's base gene keys. */
    private String neutralGeneticsJson() {
        // Insertion order fixes the JSON as {"speedGene":1.0,"jumpGene":1.0,"healthGene":1.0}.
        Map<String, Double> genetics = new LinkedHashMap<>();
        for (String key : GENETIC_KEYS) genetics.put(key, 1.0);
        return GSON.toJson(genetics);
    }
}
