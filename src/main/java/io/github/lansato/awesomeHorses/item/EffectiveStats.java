package io.github.lansato.awesomeHorses.item;

import io.github.lansato.awesomeHorses.mount.model.Mount;
import io.github.lansato.awesomeHorses.mount.model.MountEquipment;
import io.github.lansato.awesomeHorses.mount.model.MountStats;
import io.github.lansato.awesomeHorses.mount.model.StatGrowth;

import org.jetbrains.annotations.NotNull;

/** A mount's in-world stats: rarity-scaled baseline plus equipped-item modifiers. */
public record EffectiveStats(
        double health,
        double regen,
        double speed,
        double acceleration,
        double jump,
        double armor,
        double safeFall
) {

    /** Computes effective stats for {@code mount} using the rarity's growth scale and equipped items. */
    public static @NotNull EffectiveStats of(@NotNull Mount mount, @NotNull StatGrowth growth,
                                             double rarityGrowthMultiplier, @NotNull ItemCatalog catalog) {
        MountStats base = MountStats.from(mount, growth, rarityGrowthMultiplier);
        MountEquipment equipment = MountEquipment.fromJson(mount.getEquipmentJson());
        // Item bonuses: speed is given in blocks per second and converted before adding, regen and
        // safe fall are floored at 0, acceleration takes no item bonus, and armor comes only from
        // items.
        return new EffectiveStats(
                base.health() + modifier(equipment, catalog, "health"),
                Math.max(0.0, base.regen() + modifier(equipment, catalog, "regen")),
                base.speed() + MountStats.speedFromBlocksPerSecond(modifier(equipment, catalog, "speed")),
                base.acceleration(),
                jumpWithBonus(base.jump(), modifier(equipment, catalog, "jump")),
                modifier(equipment, catalog, "armor"),
                Math.max(0.0, modifier(equipment, catalog, "safe_fall"))
        );
    }

    /** Adds a height bonus (blocks) to the current jump strength, converting through
     *  blocks; a zero bonus leaves the strength unchanged. */
    private static double jumpWithBonus(double baseJump, double bonusHeightBlocks) {
        // A zero bonus returns the input exactly rather than passing it through the height
        // conversion and back.
        if (bonusHeightBlocks == 0.0) return baseJump;
        return MountStats.jumpStrengthFromHeight(MountStats.jumpHeightInBlocks(baseJump) + bonusHeightBlocks);
    }

    /** Sums one stat's modifier across every equipped slot. */
    private static double modifier(MountEquipment equipment, ItemCatalog catalog, String stat) {
        double total = 0.0;
        // Values are item definition ids. Unknown ids and definitions without this stat add
        // nothing. Example: speed modifiers 0.5 and 1.0 in two slots give 1.5.
        for (String definitionId : equipment.asMap().values()) {
            ItemDefinition definition = catalog.get(definitionId);
            if (definition != null) {
                total += definition.modifiers().getOrDefault(stat, 0.0);
            }
        }
        return total;
    }
}
