package io.github.lansato.awesomeHorses.integration.worldguard;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sk89q.worldguard.WorldGuard;

import io.github.lansato.awesomeHorses.StandInRun;

import java.io.File;

import org.bukkit.entity.AbstractHorse;
import org.bukkit.entity.Entity;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WorldGuardRegionTest {

    @TempDir
    File folder;

    /** The uuid of the horse the named player owns, as the console's entity reference. */
    private static String horseOf(StandInRun run, String owner) {
        for (Entity e : run.server.getWorld().getEntities()) {
            // It matches by the owner's name on the entity, so it finds only a summoned horse that
            // has an owner set.
            if (e instanceof AbstractHorse horse && horse.getOwner() != null && owner.equals(horse.getOwner().getName())) {
                return horse.getUniqueId().toString();
            }
        }
        // `none` is what the entity reference receives when the player has no horse out.
        return "none";
    }

    /** Regions deny summon, ride and claim where they say so; the plug-in's bypass node passes every gate. */
    @Test
    void regionFlagsGateSummonRideAndClaimAndTheBypassPasses() throws Exception {
        // Claiming must be switched on in the config before enable; otherwise the claim check
        // could not reach the region gate.
        StandInRun.writeConfig(folder, "mounts:\n  allow-claim: true\n");
        try (StandInRun run = new StandInRun(folder, "WorldGuard")) {
            for (String flag : new String[] {"mounts", "summon", "ride", "claim", "double-jump", "on-enter"}) {
                assertNotNull(WorldGuard.getInstance().getFlagRegistry().get("awesomehorses-" + flag), flag);
            }
            // The point 20 64 0 lies inside the bounds given to `nogo`. Steve summons first and
            // then walks in, so the ride and claim attempts happen with his horse already there.
            run.run("region nogo 10 60 -10 30 80 10 awesomehorses-summon=deny awesomehorses-ride=deny awesomehorses-claim=deny",
                    "join Alex op", "join Steve", "join Wes awesomehorses.worldguard.bypass",
                    "cmd Alex /ah give horse Steve", "cmd Alex /ah give horse Wes",
                    "cmd Steve /ah", "click Steve 0", "move Steve 20 64 0");
            // Right-clicks to ride, tries to claim, then goes through the stall to the options
            // (right-click 0) and clicks 0 there to summon.
            String steve = run.run("rightclick Steve entity " + horseOf(run, "Steve"), "cmd Steve /ah claim",
                    "cmd Steve /ah", "click Steve 0 right", "click Steve 0");
            assertTrue(steve.contains("[to Steve] AwesomeHorses » You cannot ride mounts here."), steve);
            assertTrue(steve.contains("[to Steve] AwesomeHorses » You cannot claim mounts here."), steve);
            assertTrue(steve.contains("[to Steve] AwesomeHorses » You cannot summon "), steve);
            assertTrue(run.server.getPlayerExact("Steve").getVehicle() == null);

            // Wes, with the bypass node, gets past the claim gate to the no-target message, and
            // his summon inside the region succeeds.
            String wes = run.run("move Wes 20 64 0", "cmd Wes /ah claim", "cmd Wes /ah", "click Wes 0");
            wes += run.run("rightclick Wes entity " + horseOf(run, "Wes"));
            assertTrue(wes.contains("[to Wes] AwesomeHorses » Look at a horse to claim it."), wes);
            assertTrue(wes.contains("[to Wes] AwesomeHorses » Pferd was summoned."), wes);
            assertNotNull(run.server.getPlayerExact("Wes").getVehicle(), wes);
        }
    }

    /** Entering a region with awesomehorses-on-enter DISMOUNT takes the rider off, DESPAWN sends the mount away. */
    @Test
    void enteringARegionDismountsOrDespawnsAsItsFlagSays() throws Exception {
        try (StandInRun run = new StandInRun(folder, "WorldGuard")) {
            // The two flag values are written in different case, `dismount` and `DESPAWN`, and
            // both take effect.
            run.run("region gate 50 60 -5 60 80 5 awesomehorses-on-enter=dismount",
                    "region away 70 60 -5 80 80 5 awesomehorses-on-enter=DESPAWN",
                    "join Alex op", "join Steve", "cmd Alex /ah give horse Steve", "cmd Steve /ah", "click Steve 0");
            String horse = horseOf(run, "Steve");
            // Steve rides to 40 (outside both regions) and then to 52 (inside `gate`), where he is
            // dismounted.
            String out = run.run("rightclick Steve entity " + horse, "move Steve 40 64 0", "move Steve 52 64 0");
            assertTrue(out.contains("[to Steve] AwesomeHorses » You were dismounted: riding is not allowed here."), out);
            assertTrue(run.server.getPlayerExact("Steve").getVehicle() == null, out);
            // A dismount leaves the horse in the world, unlike a despawn.
            assertTrue(run.run("entities").contains(horse), out);

            // From 65, between the regions, Steve moves into `away` at 75, and the mount is
            // removed from the entity list.
            out = run.run("move Steve 65 64 0", "move Steve 75 64 0", "entities");
            assertTrue(out.contains("[to Steve] AwesomeHorses » Your mount was sent away: mounts are not allowed here."), out);
            assertFalse(out.contains(horse), out);
        }
    }

    /** A glider's double jump is refused where awesomehorses-double-jump is denied and works outside. */
    @Test
    void doubleJumpIsDeniedInsideTheRegionOnly() throws Exception {
        try (StandInRun run = new StandInRun(folder, "WorldGuard")) {
            run.run("region nojump 20 60 -5 40 90 5 awesomehorses-double-jump=deny",
                    "join Alex op -awesomehorses.worldguard.bypass -worldguard.region.bypass.world",
                    "cmd Alex /ah give horse Alex", "cmd Alex /ah giveitem glider", "cmd Alex /ah", "click Alex 0");
            String horse = horseOf(run, "Alex");
            // Sets the mount's level, then sneaks and right-clicks it to open the mount's menu and
            // shift-clicks raw 54. These are the steps that put the glider on the mount before the
            // jumps.
            run.run("rightclick Alex entity " + horse, "cmd Alex /ah setlevel 10", "sneak Alex on",
                    "rightclick Alex entity " + horse, "click Alex 54 shift", "close Alex", "sneak Alex off");
            // Point 30 is inside `nojump`, and the jump there must not give the mount levitation.
            String inside = run.run("move Alex 30 70 0", "jump Alex", "entities");
            assertFalse(inside.contains("levitation"), inside);
            // Point 10 is outside the region, and the same jump there gives levitation.
            String outside = run.run("move Alex 10 70 0", "jump Alex", "entities");
            assertTrue(outside.contains("levitation"), outside);
        }
    }
}
