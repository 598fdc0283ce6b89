// Stand-in for the WorldGuard plug-in: its flag registry, cuboid regions (two corners) with flag values, the region
// query and the per-world bypass ("worldguard.region.bypass.<world>"). The region defined last wins where regions overlap.
package standin;

import com.sk89q.worldedit.util.Location;
import com.sk89q.worldedit.world.World;
import com.sk89q.worldguard.LocalPlayer;
import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.bukkit.WorldGuardPlugin;
import com.sk89q.worldguard.internal.platform.WorldGuardPlatform;
import com.sk89q.worldguard.protection.flags.EnumFlag;
import com.sk89q.worldguard.protection.flags.Flag;
import com.sk89q.worldguard.protection.flags.StateFlag;
import com.sk89q.worldguard.protection.flags.registry.FlagConflictException;
import com.sk89q.worldguard.protection.flags.registry.FlagRegistry;
import com.sk89q.worldguard.protection.regions.RegionContainer;
import com.sk89q.worldguard.protection.regions.RegionQuery;
import com.sk89q.worldguard.session.SessionManager;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class WorldGuardStandIn extends WorldGuardPlugin {
    private record Region(String world, int[] min, int[] max, Map<Flag<?>, Object> values) {
        boolean contains(Location at) {
            int[] block = {(int) Math.floor(at.getX()), (int) Math.floor(at.getY()), (int) Math.floor(at.getZ())};
            for (int i = 0; i < 3; i++) {
                if (block[i] < min[i] || block[i] > max[i]) return false;
            }
            return at.getExtent().getName().equals(world);
        }
    }

    private final Map<String, Flag<?>> flags = new LinkedHashMap<>();
    private final Map<String, Region> regions = new LinkedHashMap<>();

    @Override
    public void onLoad() {
        setInstance(this);
        FlagRegistry registry = new FlagRegistry() {
            @Override
            public void register(Flag<?> flag) throws FlagConflictException {
                String key = flag.getName().toLowerCase(Locale.ROOT);
                if (flags.containsKey(key)) throw new FlagConflictException("A flag already exists by the name " + flag.getName());
                flags.put(key, flag);
            }

            @Override
            public Flag<?> get(String name) {
                return flags.get(name.toLowerCase(Locale.ROOT));
            }
        };
        RegionContainer container = new RegionContainer() {
            @Override
            public RegionQuery createQuery() {
                return new RegionQuery(WorldGuardStandIn.this::valueAt);
            }
        };
        SessionManager sessions = (LocalPlayer player, World world) -> {
            Player online = Bukkit.getPlayer(player.getUniqueId());
            return online != null && online.hasPermission("worldguard.region.bypass." + world.getName());
        };
        WorldGuard.setInstance(new WorldGuard(registry, new WorldGuardPlatform() {
            @Override
            public RegionContainer getRegionContainer() {
                return container;
            }

            @Override
            public SessionManager getSessionManager() {
                return sessions;
            }
        }));
    }

    /** The value the last defined region at {@code at} sets for {@code flag}, or null when none sets it. */
    private Object valueAt(Location at, Flag<?> flag) {
        Object value = null;
        for (Region region : regions.values()) {
            // Later regions overwrite earlier ones in definition order; WorldGuard instead settles
            // overlaps by region priority, which this stub does not have.
            if (region.contains(at) && region.values().containsKey(flag)) value = region.values().get(flag);
        }
        return value;
    }

    /** Defines (or redefines) region {@code name} between two corners, with values "flag=value" of registered flags. */
    public void define(String name, org.bukkit.Location a, org.bukkit.Location b, Iterable<String> flagValues) {
        Map<Flag<?>, Object> values = new LinkedHashMap<>();
        for (String pair : flagValues) {
            String[] kv = pair.split("=", 2);
            Flag<?> flag = flags.get(kv[0].toLowerCase(Locale.ROOT));
            if (flag == null || kv.length < 2) throw new IllegalArgumentException("no flag named " + kv[0] + " (or no value)");
            values.put(flag, parse(flag, kv[1].toUpperCase(Locale.ROOT)));
        }
        regions.put(name, new Region(a.getWorld().getName(),
                new int[] {Math.min(a.getBlockX(), b.getBlockX()), Math.min(a.getBlockY(), b.getBlockY()), Math.min(a.getBlockZ(), b.getBlockZ())},
                new int[] {Math.max(a.getBlockX(), b.getBlockX()), Math.max(a.getBlockY(), b.getBlockY()), Math.max(a.getBlockZ(), b.getBlockZ())},
                values));
        getLogger().info("Region " + name + " defined with " + values.size() + " flag value(s).");
    }

    private static Object parse(Flag<?> flag, String value) {
        if (flag instanceof StateFlag) return StateFlag.State.valueOf(value);
        if (flag instanceof EnumFlag<?> enumFlag) return enumValue(enumFlag.getEnumClass(), value);
        // Only state and enum flags can be given values here; WorldGuard can also set other flag
        // kinds, such as string, boolean or number flags, which throw in this stub.
        throw new IllegalArgumentException("cannot set flag " + flag.getName());
    }

    private static <T extends Enum<T>> T enumValue(Class<T> type, String value) {
        return Enum.valueOf(type, value);
    }
}
