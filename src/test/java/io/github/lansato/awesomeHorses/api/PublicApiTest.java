/*
 * Acts as another plug-in that uses the public API while the plug-in runs: it saves a mount,
 * listens to mount events, and registers an access rule, stat contributors, an item resolver, a
 * model provider and a stall layout. Console lines then summon, feed and manage the saved mount.
 * The recorded events, the armor value and the entity count show that each registration took
 * effect. Closing the run disables the plug-in, after which the provider throws.
 */
package io.github.lansato.awesomeHorses.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.lansato.awesomeHorses.StandInRun;
import io.github.lansato.awesomeHorses.api.access.MountAction;
import io.github.lansato.awesomeHorses.api.event.MountDespawnEvent;
import io.github.lansato.awesomeHorses.api.event.MountExpGainEvent;
import io.github.lansato.awesomeHorses.api.event.MountSpawnEvent;
import io.github.lansato.awesomeHorses.api.event.MountSummonEvent;
import io.github.lansato.awesomeHorses.api.gui.ContentArea;
import io.github.lansato.awesomeHorses.api.gui.ItemTemplate;
import io.github.lansato.awesomeHorses.api.gui.MenuId;
import io.github.lansato.awesomeHorses.api.gui.MenuLayout;
import io.github.lansato.awesomeHorses.api.gui.StallAction;
import io.github.lansato.awesomeHorses.api.item.ItemResolver;
import io.github.lansato.awesomeHorses.api.item.ItemRole;
import io.github.lansato.awesomeHorses.api.item.ResolvedItem;
import io.github.lansato.awesomeHorses.api.item.ResolverPriority;
import io.github.lansato.awesomeHorses.api.model.ModelProvider;
import io.github.lansato.awesomeHorses.api.stat.StatBonus;
import io.github.lansato.awesomeHorses.mount.model.Mount;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.attribute.Attribute;
import org.bukkit.entity.AbstractHorse;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PublicApiTest {

    @TempDir
    File folder;

    /** The test plays another plug-in that uses the API of the running plug-in. */
    @Test
    void aCallerReadsSavesListensAndRegistersAndEachTakesEffect() throws Exception {
        List<String> seen = new ArrayList<>();
        try (StandInRun run = new StandInRun(folder)) {
            run.run("join Alex op", "join Steve", "cmd Alex /ah give horse Steve");
            AwesomeHorsesAPI api = AwesomeHorsesProvider.get();
            assertEquals(1, api.apiVersion());
            UUID steve = run.server.getPlayerExact("Steve").getUniqueId();
            // The given horse supplies the type, rarity and base stats, so Comet differs from it
            // only in id, name and model.
            Mount given = api.mounts().byOwner(steve).get(0);
            Mount comet = Mount.builder().id(UUID.randomUUID()).ownerUuid(steve).type(given.getType()).rarity(given.getRarity())
                    .displayName("Comet").modelId("comet").baseSpeed(given.getBaseSpeed()).baseJump(given.getBaseJump())
                    .baseHealth(given.getBaseHealth()).baseRegen(given.getBaseRegen()).baseAcceleration(given.getBaseAcceleration()).build();
            api.mounts().save(comet);
            assertEquals(2, api.mounts().byOwner(steve).size());

            run.server.getPluginManager().registerEvents(new Listener() {
                @EventHandler
                public void onSummon(MountSummonEvent event) {
                    seen.add("summon " + event.getMount().getDisplayName());
                    // The horse from /ah give has no display name, as the final "summon null"
                    // shows, so only its summon is cancelled.
                    event.setCancelled(event.getMount().getDisplayName() == null);
                }

                @EventHandler
                public void onSpawn(MountSpawnEvent event) {
                    seen.add("spawn " + event.getMount().getDisplayName());
                }

                @EventHandler
                public void onExp(MountExpGainEvent event) {
                    seen.add("exp " + event.getAmount());
                }

                @EventHandler
                public void onDespawn(MountDespawnEvent event) {
                    seen.add("despawn " + event.getMount().getDisplayName());
                }
            }, run.plugin());
            // Any player may open the management menu, but every other action needs the owner,
            // which lets Alex reach Manage Comet below.
            api.mountAccess().register((player, mount, action) -> action == MountAction.OPEN_MANAGEMENT || mount.getOwnerUuid().equals(player));
            // The bonus of 3 is expected to show up as the horse's armor of 3.0, which is checked
            // further down.
            api.statContributors().register(mount -> new StatBonus(0, 0, 0, 3, 0));
            // Armor still ends at 3.0 with this contributor registered, so its exception does not
            // stop the other bonus.
            api.statContributors().register(mount -> {
                throw new IllegalStateException("a contributor that fails is skipped");
            });
            // Lime dye counts as an EXP item with the id exp_treat, and feeding it to Comet yields
            // the 50 EXP message.
            api.itemResolvers().register(new ItemResolver() {
                @Override
                public Optional<ResolvedItem> resolve(ItemStack item) {
                    return item.getType() == Material.LIME_DYE ? Optional.of(ResolvedItem.builder(ItemRole.EXP, "exp_treat").build()) : Optional.empty();
                }

                @Override
                public String name() {
                    return "dyes";
                }
            }, ResolverPriority.HIGH);
            // applyModel records the model id, which lands between summon and spawn in the
            // expected event order.
            api.modelService().register(new ModelProvider() {
                @Override
                public void applyModel(LivingEntity entity, String modelId) {
                    seen.add("model " + modelId);
                }

                @Override
                public void clearModel(LivingEntity entity) {
                }

                @Override
                public String name() {
                    return "models";
                }
            });
            // Only the stall gets this layout: three rows, content slots 0 to 3, and the sort
            // button in slot 26, the last of 27.
            api.menuLayouts().register((menu, viewer) -> menu != MenuId.STALL ? null : MenuLayout.builder().rows(3).title("Stable")
                    .content(new ContentArea(new int[] {0, 1, 2, 3}, ItemTemplate.of(Material.BARRIER), ItemTemplate.of(Material.RED_CONCRETE)))
                    .put(StallAction.SORT_CYCLE, 26, ItemTemplate.of(Material.COMPARATOR)).build());

            String stall = run.run("cmd Steve /ah", "slots Steve");
            assertTrue(stall.contains("[Steve opens] Stable") && stall.contains("26: COMPARATOR"), stall);

            // Slot 0 holds Comet, which spawns as entity #3 after the two players. Steve feeds it
            // lime dye, then Alex sneaks, right-clicks it and gets the management menu.
            String summoned = run.run("click Steve 0", "close Steve", "give Steve lime_dye", "rightclick Steve entity #3",
                    "sneak Alex on", "rightclick Alex entity #3", "close Alex");
            assertTrue(summoned.contains("[to Steve] AwesomeHorses » Comet gained 50 EXP.") && summoned.contains("[Alex opens] Manage Comet"), summoned);
            // Index 2 is that third entity, the summoned Comet.
            AbstractHorse horse = (AbstractHorse) run.server.getWorld().getEntities().get(2);
            assertEquals(3.0, horse.getAttribute(Attribute.ARMOR).getValue(), 1e-9);

            // Put in the stall from the options, then the listener cancels the summon of the unnamed horse.
            run.run("cmd Steve /ah", "click Steve 0 right", "click Steve 3", "cmd Steve /ah", "click Steve 1", "close Steve");
            // Putting Comet back despawns it. Clicking slot 1 then tries the unnamed horse, whose
            // cancelled summon adds no model or spawn entry.
            assertEquals(List.of("summon Comet", "model comet", "spawn Comet", "exp 50", "despawn Comet", "summon null"), seen, run::output);
            // Only the two players remain, so the cancelled summon left no horse behind.
            assertEquals(2, run.server.getWorld().getEntities().size(), run::output);
        }
        // After the run closes, the provider has no API to hand out.
        assertThrows(IllegalStateException.class, AwesomeHorsesProvider::get);
    }
}
