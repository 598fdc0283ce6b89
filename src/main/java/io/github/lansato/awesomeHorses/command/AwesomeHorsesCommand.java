/*
 * Runs the plugin's root command. With no arguments a player opens the stall menu; otherwise the
 * first argument, lower-cased, picks a handler for giving mounts or items, setting a level,
 * claiming a horse, recovery, info, reload or migration. Each handler checks its own permission
 * and sender type first, and reports every outcome through message keys instead of return values,
 * which is why onCommand always returns true. Giving and claiming share the capacity helpers,
 * which combine effective permissions, stored extra slots and config limits through SlotCapacity.
 * Tab completion repeats the same permission checks, so the first argument only offers subcommands
 * the sender may run.
 */
package io.github.lansato.awesomeHorses.command;

import io.github.lansato.awesomeHorses.config.ConfigService;
import io.github.lansato.awesomeHorses.core.SlotCapacity;
import io.github.lansato.awesomeHorses.creation.MountFactory;
import io.github.lansato.awesomeHorses.creation.MountTemplate;
import io.github.lansato.awesomeHorses.creation.TemplateService;
import io.github.lansato.awesomeHorses.gui.MountDisplay;
import io.github.lansato.awesomeHorses.gui.RecoveryMenu;
import io.github.lansato.awesomeHorses.gui.StallMenu;
import io.github.lansato.awesomeHorses.i18n.MessageService;
import io.github.lansato.awesomeHorses.item.ItemDefinition;
import io.github.lansato.awesomeHorses.item.ItemService;
import io.github.lansato.awesomeHorses.item.MountLore;
import io.github.lansato.awesomeHorses.lib.kyori.adventure.text.Component;
import io.github.lansato.awesomeHorses.mount.MountService;
import io.github.lansato.awesomeHorses.mount.SummonedMount;
import io.github.lansato.awesomeHorses.mount.model.Mount;
import io.github.lansato.awesomeHorses.mount.model.MountAnchor;
import io.github.lansato.awesomeHorses.mount.model.Rarity;
import io.github.lansato.awesomeHorses.persistence.MountRepository;
import io.github.lansato.awesomeHorses.persistence.PlayerSlotRepository;
import io.github.lansato.awesomeHorses.region.RegionAction;
import io.github.lansato.awesomeHorses.region.RegionGuard;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.AbstractHorse;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Tameable;
import org.bukkit.permissions.PermissionAttachmentInfo;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.util.RayTraceResult;
import org.jetbrains.annotations.NotNull;

public final class AwesomeHorsesCommand implements CommandExecutor, TabCompleter {

    /**
     * Flag names suggested by give completion; unusedCreateFlags drops any the sender has already
     * typed, so each one is offered only once per command line.
     */
    private static final List<String> CREATE_FLAGS = List.of("--rarity", "--speed", "--jump", "--health", "--level",
            "--name");
    /**
     * Upper bound for the give amount; clampAmount keeps parsed values in 1..36, so "100" becomes
     * 36 before the owner's capacity cuts it further.
     */
    private static final int MAX_AMOUNT = 36;
    /**
     * Ray-trace distance in blocks that findClaimTarget uses when the player is not already riding
     * a horse.
     */
    private static final double CLAIM_REACH = 5.0;

    private final JavaPlugin plugin;
    private final MountRepository mounts;
    private final PlayerSlotRepository playerSlots;
    private final MessageService messages;
    private final ItemService itemService;
    private final StallMenu stallMenu;
    private final TemplateService templates;
    private final ConfigService config;
    private final MountService mountService;
    private final RegionGuard regionGuard;
    private final MountLore mountLore;
    private final RecoveryMenu recoveryMenu;
    private final MigrateCommand migrateCommand;
    /**
     * One factory for the command's lifetime; give passes it the shared Random and the configured
     * rarity coats for every mount it creates.
     */
    private final MountFactory mountFactory = new MountFactory();
    private final Random random = new Random();

    public AwesomeHorsesCommand(@NotNull JavaPlugin plugin, @NotNull MountRepository mounts,
            @NotNull PlayerSlotRepository playerSlots, @NotNull MessageService messages,
            @NotNull ItemService itemService, @NotNull StallMenu stallMenu, @NotNull TemplateService templates,
            @NotNull ConfigService config, @NotNull MountService mountService, @NotNull RegionGuard regionGuard,
            @NotNull MountLore mountLore, @NotNull RecoveryMenu recoveryMenu,
            @NotNull MigrateCommand migrateCommand) {
        this.plugin = plugin;
        this.mounts = mounts;
        this.playerSlots = playerSlots;
        this.messages = messages;
        this.itemService = itemService;
        this.stallMenu = stallMenu;
        this.templates = templates;
        this.config = config;
        this.mountService = mountService;
        this.regionGuard = regionGuard;
        this.mountLore = mountLore;
        this.recoveryMenu = recoveryMenu;
        this.migrateCommand = migrateCommand;
    }

    /**
     * Executes the given command.
     *
     * @param sender  Source of the command
     * @param command Command which was executed
     * @param label   Alias of the command which was used
     * @param args    Passed command arguments
     * @return always true
     */
    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label,
            @NotNull String[] args) {
        // No-argument form: a player with the use permission opens page index 0 of the stall menu,
        // and a non-player sender only gets the players-only message.
        if (args.length == 0) {
            if (sender instanceof Player player) {
                if (!player.hasPermission("awesomehorses.player.use")) {
                    messages.send(player, "general.no-permission");
                    return true;
                }
                stallMenu.open(player, 0);
            } else {
                messages.send(sender, "general.players-only");
            }
            return true;
        }

        // Matching is case-insensitive with Locale.ROOT, so "GIVE" and "give" behave the same
        // under any server locale. Unknown words fall through to the usage message.
        switch (args[0].toLowerCase(Locale.ROOT)) {
            case "give" -> handleGive(sender, args);
            case "giveitem" -> handleGiveItem(sender, args);
            case "setlevel" -> handleSetLevel(sender, args);
            case "claim" -> handleClaim(sender);
            case "recover" -> handleRecover(sender, args);
            case "info" -> handleInfo(sender);
            case "reload" -> handleReload(sender);
            case "migrate" -> migrateCommand.handle(sender, args);
            default -> messages.send(sender, "command.usage");
        }
        return true;
    }

    /**
     * Looks up the template and applies inline flag overrides through InlineTemplateParser. An
     * unknown id or a parse error is reported to the recipient and returns null, so callers only
     * need a null check.
     */
    private MountTemplate resolveTemplate(CommandSender recipient, String templateId, Map<String, String> flags) {
        MountTemplate template = templates.get(templateId);
        if (template == null) {
            messages.send(recipient, "command.unknown-template", Map.of("name", templateId));
            return null;
        }
        try {
            return InlineTemplateParser.applyOverrides(template, flags);
        } catch (InlineTemplateParser.ParseException ex) {
            messages.send(recipient, ex.messageKey(), ex.placeholders());
            return null;
        }
    }

    /**
     * Applies the level and name flags after the factory has built the mount. A value that is
     * exactly "true" is skipped for both flags, so only flags given an explicit value change
     * anything. The level is clamped to the limit that templates.maxLevelFor returns for the
     * mount's template, given the config maximum.
     */
    private void applyCreateFlags(Mount mount, Map<String, String> flags) {
        String levelFlag = flags.get("level");
        if (levelFlag != null && !levelFlag.equals("true")) {
            mount.setLevel(parseLevelFlag(levelFlag, templates.maxLevelFor(mount.getTemplateId(), config.getMaxLevel())));
        }
        String name = flags.get("name");
        if (name != null && !name.equals("true")) {
            mount.setDisplayName(stripQuotes(name));
        }
    }

    /**
     * Removes one pair of surrounding double quotes: "\"Shadow\"" becomes Shadow. A single quote
     * character (length 1) or a value quoted on one side only is returned unchanged.
     */
    private String stripQuotes(String raw) {
        if (raw.length() >= 2 && raw.startsWith("\"") && raw.endsWith("\"")) {
            return raw.substring(1, raw.length() - 1);
        }
        return raw;
    }

    /**
     * Syntax is give <template> <player> [amount] [flags...]; checks run in order of permission,
     * argument count, online target, template, then capacity.
     */
    private void handleGive(CommandSender sender, String[] args) {
        if (!sender.hasPermission("awesomehorses.admin.give")) {
            messages.send(sender, "general.no-permission");
            return;
        }
        if (args.length < 3) {
            messages.send(sender, "command.usage");
            return;
        }
        Player target = Bukkit.getPlayerExact(args[2]);
        if (target == null) {
            messages.send(sender, "command.player-not-found", Map.of("name", args[2]));
            return;
        }
        // An amount is read only when a fourth argument exists and is not a flag: "give t Alex
        // --speed 2" keeps 1, and "give t Alex 50" clamps to 36. Flags are parsed from index 3
        // onward.
        int requested = args.length >= 4 && !args[3].startsWith("--") ? clampAmount(args[3]) : 1;
        Map<String, String> flags = FlagParser.parse(args, 3);
        MountTemplate template = resolveTemplate(sender, args[1], flags);
        if (template == null) {
            return;
        }

        // Capacity is checked before anything is created, so a full owner gets no mounts and the
        // sender is told the ownership cap.
        int room = remainingCapacity(target);
        if (room <= 0) {
            messages.send(sender, "command.give-full",
                    Map.of("player", target.getName(), "max", Integer.toString(ownershipCap(target))));
            return;
        }

        // Creates the smaller of the request and the free room: a request of 10 with room 3 saves
        // 3 mounts, reports 3, then adds the give-capped notice.
        int amount = Math.min(requested, room);
        for (int i = 0; i < amount; i++) {
            // Each mount is created, given the same flag overrides and saved one by one, so a
            // level or name flag applies to every copy.
            Mount mount = mountFactory.create(template, target.getUniqueId(), random, config.getRarityCoats());
            applyCreateFlags(mount, flags);
            mounts.save(mount);
        }
        messages.send(sender, "command.given",
                Map.of("amount", Integer.toString(amount), "template", args[1], "player", target.getName()));
        if (amount < requested) {
            messages.send(sender, "command.give-capped",
                    Map.of("player", target.getName(), "max", Integer.toString(ownershipCap(target))));
        }
    }

    /**
     * The permission check comes before the sender check, so a console sender with the permission
     * gets players-only. A valid call opens the named player's recovery menu at page index 0.
     */
    private void handleRecover(CommandSender sender, String[] args) {
        if (!sender.hasPermission("awesomehorses.admin.recover")) {
            messages.send(sender, "general.no-permission");
            return;
        }
        if (!(sender instanceof Player admin)) {
            messages.send(sender, "general.players-only");
            return;
        }
        if (args.length < 2) {
            messages.send(sender, "recover.usage");
            return;
        }
        recoveryMenu.openByName(admin, args[1], 0);
    }

    /**
     * The stall slots {@code owner} may still fill.
     */
    private int remainingCapacity(@NotNull Player owner) {
        // Passes unlocked slots, the owner's STALL-anchored mount count, the per-player maximum
        // and the total owned count to SlotCapacity, which decides the remaining room.
        UUID id = owner.getUniqueId();
        return SlotCapacity.remainingStallCapacity(
                unlockedSlots(owner), mounts.countByOwnerAndAnchor(id, MountAnchor.STALL),
                config.getMaxMountsPerPlayer(), mounts.countByOwner(id));
    }

    /**
     * {@code owner}'s unlocked stall capacity, from their granted permissions, the
     * default slot count and their extra slots.
     */
    private int unlockedSlots(@NotNull Player owner) {
        // Only permissions whose value is true are collected, so a negated grant cannot count
        // toward unlocked slots.
        List<String> granted = new ArrayList<>();
        for (PermissionAttachmentInfo info : owner.getEffectivePermissions()) {
            if (info.getValue()) {
                granted.add(info.getPermission());
            }
        }
        // Extra slots come from the per-player repository and are added alongside the config
        // default slot count.
        int extra = playerSlots.getExtraSlots(owner.getUniqueId());
        return SlotCapacity.unlocked(granted, config.getStallDefaultSlots(), extra);
    }

    /** The number of mounts {@code owner} may own, from unlocked slots and the per-player maximum. */
    private int ownershipCap(@NotNull Player owner) {
        // Used only in messages, so players see the same cap that the capacity check is based on.
        return SlotCapacity.ownershipCap(unlockedSlots(owner), config.getMaxMountsPerPlayer());
    }

    /**
     * Unlike give, the item always goes to the sender, so console senders are refused.
     */
    private void handleGiveItem(CommandSender sender, String[] args) {
        if (sender instanceof Player player) {
            if (!player.hasPermission("awesomehorses.admin.giveitem")) {
                messages.send(player, "general.no-permission");
                return;
            }
            if (args.length < 2) {
                messages.send(player, "command.usage");
                return;
            }
            ItemDefinition definition = itemService.catalog().get(args[1]);
            if (definition == null) {
                messages.send(player, "item.unknown", Map.of("id", args[1]));
                return;
            }
            // Item text is built in the receiving player's resolved language; what does not fit is
            // dropped at the player's feet.
            player.getInventory().addItem(itemService.itemFactory().create(definition, messages.resolveLanguage(player)))
                    .values().forEach(overflow -> player.getWorld().dropItemNaturally(player.getLocation(), overflow));
            // The confirmation is sent even when part of the stack overflowed and was dropped on
            // the ground.
            messages.send(player, "item.given", Map.of("id", definition.id()));
        } else {
            messages.send(sender, "general.players-only");
        }
    }

    /**
     * The level must parse to 1 or more; no upper bound is checked here.
     */
    private void handleSetLevel(CommandSender sender, String[] args) {
        if (sender instanceof Player player) {
            if (!player.hasPermission("awesomehorses.admin.setlevel")) {
                messages.send(player, "general.no-permission");
                return;
            }
            if (args.length < 2) {
                messages.send(player, "command.usage");
                return;
            }
            int level = parseLevel(args[1]);
            if (level < 1) {
                messages.send(player, "command.invalid-level");
                return;
            }
            // The target is the ridden horse or the horse in sight. Both a missing target and an
            // entity that mountService does not map to a mount end in setlevel-no-mount.
            LivingEntity target = findClaimTarget(player);
            Optional<Mount> updated = target == null ? Optional.empty()
                    : mountService.setMountLevelForEntity(target, level);
            if (updated.isEmpty()) {
                messages.send(player, "command.setlevel-no-mount");
                return;
            }
            // Reports the level read back from the returned mount, not the number that was typed.
            messages.send(player, "command.setlevel-success",
                    Map.of("level", Integer.toString(updated.get().getLevel())),
                    Map.of("name", MountDisplay.name(updated.get(), config)));
        } else {
            messages.send(sender, "general.players-only");
        }
    }

    private void handleReload(CommandSender sender) {
        if (!sender.hasPermission("awesomehorses.admin.reload")) {
            messages.send(sender, "general.no-permission");
            return;
        }
        // Reloads config, then messages, then templates, and only then confirms to the sender.
        config.reload();
        messages.reload();
        templates.reload();
        messages.send(sender, "command.reloaded");
    }

    private void handleInfo(CommandSender sender) {
        if (sender instanceof Player player) {
            if (!player.hasPermission("awesomehorses.player.use")) {
                messages.send(player, "general.no-permission");
                return;
            }
            // Only the player's currently summoned mount is shown; with none summoned the player
            // gets no-mount.
            SummonedMount active = mountService.activeMount(player.getUniqueId());
            if (active == null) {
                messages.send(player, "command.info.no-mount");
                return;
            }
            // Lore lines are built in the player's resolved language and sent raw, one message per
            // line.
            String language = messages.resolveLanguage(player);
            for (Component line : mountLore.info(active.getMount(), language)) {
                messages.sendRaw(player, line);
            }
        } else {
            messages.send(sender, "general.players-only");
        }
    }

    /**
     * Checks run in this order: feature toggle, permission, region rule at the player's location,
     * capacity, target, ownership, summon limit, and finally the claim. Each failure sends its own
     * key and stops.
     */
    private void handleClaim(CommandSender sender) {
        if (sender instanceof Player player) {
            if (!config.isAllowClaim()) {
                messages.send(player, "claim.disabled");
                return;
            }
            if (!player.hasPermission("awesomehorses.player.claim")) {
                messages.send(player, "general.no-permission");
                return;
            }
            if (!regionGuard.allows(player, player.getLocation(), RegionAction.CLAIM)) {
                messages.send(player, "claim.region-denied");
                return;
            }
            if (remainingCapacity(player) <= 0) {
                messages.send(player, "claim.limit-reached",
                        Map.of("max", Integer.toString(ownershipCap(player))));
                return;
            }
            LivingEntity target = findClaimTarget(player);
            if (target == null) {
                messages.send(player, "claim.no-target");
                return;
            }
            // A tamed horse with no owner, or one owned by this player, passes. An untamed horse,
            // a horse owned by someone else, or a non-tameable entity all get not-yours.
            if (target instanceof Tameable tameable) {
                if (!tameable.isTamed() || (tameable.getOwner() != null
                        && !tameable.getOwner().getUniqueId().equals(player.getUniqueId()))) {
                    messages.send(player, "claim.not-yours");
                    return;
                }
            } else {
                messages.send(player, "claim.not-yours");
                return;
            }
            if (mountService.atSummonLimit(player)) {
                messages.send(player, "claim.summon-limit",
                        Map.of("max", Integer.toString(mountService.maxConcurrentSummons(player))));
                return;
            }
            // An empty Optional from claimEntity counts as failure; only a present result reports
            // success.
            if (mountService.claimEntity(player, target).isEmpty()) {
                messages.send(player, "claim.failed");
                return;
            }
            messages.send(player, "claim.success");
        } else {
            messages.send(sender, "general.players-only");
        }
    }

    /**
     * A ridden AbstractHorse wins without a ray trace. Otherwise the trace starts at the eye along
     * the look direction for up to CLAIM_REACH blocks, keeps only horses, and returns null when
     * nothing is hit.
     */
    private LivingEntity findClaimTarget(Player player) {
        if (player.getVehicle() instanceof AbstractHorse ridden) {
            return ridden;
        }
        RayTraceResult result = player.getWorld().rayTraceEntities(player.getEyeLocation(),
                player.getEyeLocation().getDirection(), CLAIM_REACH, entity -> entity instanceof AbstractHorse
                        && !entity.equals(player));
        return result != null && result.getHitEntity() instanceof LivingEntity hit ? hit : null;
    }

    /**
     * Returns -1 for non-numeric input, which handleSetLevel rejects together with 0 and
     * negatives. Surrounding whitespace is trimmed first.
     */
    private int parseLevel(String raw) {
        try {
            return Integer.parseInt(raw.trim());
        } catch (NumberFormatException ex) {
            return -1;
        }
    }

    /**
     * Clamps into 1..maxLevel: with maxLevel 50, "80" gives 50, "0" gives 1, and "abc" or null
     * gives 1.
     */
    private int parseLevelFlag(String raw, int maxLevel) {
        if (raw == null) {
            return 1;
        }
        try {
            return Math.max(1, Math.min(maxLevel, Integer.parseInt(raw.trim())));
        } catch (NumberFormatException ex) {
            return 1;
        }
    }

    /**
     * Same clamping for give amounts: "0" gives 1, "40" gives 36, and non-numeric input falls back
     * to 1.
     */
    private int clampAmount(String raw) {
        try {
            return Math.max(1, Math.min(MAX_AMOUNT, Integer.parseInt(raw.trim())));
        } catch (NumberFormatException ex) {
            return 1;
        }
    }

    /**
     * The first argument completes from the permitted subcommands; later arguments are completed
     * by the chosen subcommand, and unknown ones get no suggestions.
     */
    @Override
    public List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command, @NotNull String alias,
            @NotNull String[] args) {
        if (args.length == 1) {
            return filter(allowedSubcommands(sender), args[0]);
        }
        String sub = args[0].toLowerCase(Locale.ROOT);
        return switch (sub) {
            case "give" -> completeGive(sender, args);
            case "giveitem" -> args.length == 2 && sender.hasPermission("awesomehorses.admin.giveitem")
                    ? filter(itemService.catalog().ids(), args[1])
                    : List.of();
            case "recover" -> args.length == 2 && sender.hasPermission("awesomehorses.admin.recover")
                    ? filter(onlinePlayerNames(), args[1])
                    : List.of();
            case "migrate" -> migrateCommand.tabComplete(sender, args);
            default -> List.of();
        };
    }

    /**
     * Suggestions keep this insertion order. claim also needs the config toggle, matching the
     * check in handleClaim.
     */
    private List<String> allowedSubcommands(CommandSender sender) {
        List<String> allowed = new ArrayList<>();
        if (sender.hasPermission("awesomehorses.player.use")) {
            allowed.add("info");
        }
        if (sender.hasPermission("awesomehorses.admin.give")) {
            allowed.add("give");
        }
        if (sender.hasPermission("awesomehorses.admin.giveitem")) {
            allowed.add("giveitem");
        }
        if (sender.hasPermission("awesomehorses.admin.setlevel")) {
            allowed.add("setlevel");
        }
        if (sender.hasPermission("awesomehorses.admin.recover")) {
            allowed.add("recover");
        }
        if (config.isAllowClaim() && sender.hasPermission("awesomehorses.player.claim")) {
            allowed.add("claim");
        }
        if (sender.hasPermission("awesomehorses.admin.reload")) {
            allowed.add("reload");
        }
        if (sender.hasPermission("awesomehorses.admin.migrate")) {
            allowed.add("migrate");
        }
        return allowed;
    }

    /**
     * Completes {@code give <template> <player> [amount] [flags...]}.
     */
    private List<String> completeGive(CommandSender sender, String[] args) {
        // Position 2 suggests template ids and position 3 online players. After that, a preceding
        // --rarity suggests Rarity names; otherwise position 4 offers sample amounts unless a flag
        // is being typed, plus every flag not yet used.
        if (!sender.hasPermission("awesomehorses.admin.give")) {
            return List.of();
        }
        if (args.length == 2) {
            return filter(new ArrayList<>(templates.ids()), args[1]);
        }
        if (args.length == 3) {
            return filter(onlinePlayerNames(), args[2]);
        }

        String current = args[args.length - 1];
        if (args[args.length - 2].equalsIgnoreCase("--rarity")) {
            return filter(rarityNames(), current);
        }

        List<String> options = new ArrayList<>();
        if (args.length == 4 && !current.startsWith("--")) {
            options.addAll(List.of("1", "8", "16", "32"));
        }
        options.addAll(unusedCreateFlags(args));
        return filter(options, current);
    }

    private List<String> rarityNames() {
        List<String> names = new ArrayList<>();
        for (Rarity rarity : Rarity.values()) {
            names.add(rarity.name());
        }
        return names;
    }

    /**
     * Scans tokens from index 2 up to, but not including, the one being typed, lower-cased. In
     * "give t Alex 5 --speed 2 _", --speed counts as used and is not offered again.
     */
    private List<String> unusedCreateFlags(String[] args) {
        List<String> used = new ArrayList<>();
        for (int i = 2; i < args.length - 1; i++) {
            used.add(args[i].toLowerCase(Locale.ROOT));
        }
        List<String> remaining = new ArrayList<>();
        for (String flag : CREATE_FLAGS) {
            if (!used.contains(flag)) {
                remaining.add(flag);
            }
        }
        return remaining;
    }

    private List<String> onlinePlayerNames() {
        List<String> names = new ArrayList<>();
        for (Player player : Bukkit.getOnlinePlayers()) {
            names.add(player.getName());
        }
        return names;
    }

    /**
     * Prefix match ignores case but returns each option in its original casing; an empty prefix
     * matches every option.
     */
    private List<String> filter(Iterable<String> options, String prefix) {
        String lower = prefix.toLowerCase(Locale.ROOT);
        List<String> matches = new ArrayList<>();
        for (String option : options) {
            if (option.toLowerCase(Locale.ROOT).startsWith(lower)) {
                matches.add(option);
            }
        }
        return matches;
    }
}
