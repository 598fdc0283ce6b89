// Stand-in server: the console. Each line plays what a player or the world does (see the README for every verb).
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Camel;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Tameable;
import org.bukkit.entity.Vehicle;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityCombustEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryMoveItemEvent;
import org.bukkit.event.inventory.InventoryPickupItemEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerArmorStandManipulateEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInputEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.event.vehicle.VehicleMoveEvent;
import org.bukkit.event.world.ChunkLoadEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class Console {
    private final StandInServer server;

    public Console(StandInServer server) {
        this.server = server;
    }

    /** Reads lines until "stop" or the end of input. */
    public void run(BufferedReader in) throws IOException {
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            if (line.isBlank() || line.startsWith("#")) continue;
            server.print("> " + line);
            if (line.trim().equals("stop")) return;
            execute(line.replaceFirst("^\\s+", ""));
        }
    }

    /** Runs one line; after an action line, ticks pass until what it started has run (at most 100). */
    public void execute(String line) {
        String[] w = line.split(" +");
        try {
            if (!run(w[0].toLowerCase(Locale.ROOT), w, line)) server.getScheduler().settle(100);
        } catch (RuntimeException e) {
            server.print("[Server] " + w[0] + ": " + e);
        }
    }

    /** @return true for lines that only show something */
    private boolean run(String verb, String[] w, String line) {
        switch (verb) {
            case "join" -> server.join(w[1], Arrays.asList(w).contains("op"),
                    Arrays.stream(w).skip(2).filter(s -> !s.equals("op")).toList());
            case "quit" -> server.quit(player(w[1]));
            case "cmd" -> server.dispatch(sender(w[1]), rest(line, 2));
            case "tab" -> {
                server.print("[tab] " + server.tabComplete(sender(w[1]), line.split(" ", 3)[2]));
                return true;
            }
            case "give" -> player(w[1]).getInventory().addItem(amount(new ItemStack(Material.valueOf(w[2].toUpperCase(Locale.ROOT))),
                    w.length > 3 ? Integer.parseInt(w[3]) : 1)).values().forEach(rest -> server.print("[Server] no room for " + StandInServer.describe(rest)));
            case "hold" -> player(w[1]).getInventory().setHeldSlot(Integer.parseInt(w[2]));
            case "sneak" -> player(w[1]).setSneaking(!w[2].equals("off"));
            case "locale" -> player(w[1]).setLocale(w[2]);
            case "look" -> look(player(w[1]), entity(w[2]));
            case "rightclick" -> rightClick(player(w[1]), w);
            case "place" -> place(player(w[1]), at(w, 2));
            case "drop" -> drop(player(w[1]));
            case "mount" -> entity(w[2]).addPassenger(player(w[1]));
            case "dismount" -> {
                Entity vehicle = player(w[1]).getVehicle();
                if (vehicle != null) vehicle.removePassenger(player(w[1]));
            }
            case "jump" -> {
                StandInPlayer player = player(w[1]);
                call(new PlayerInputEvent(player, () -> true));
                server.getScheduler().tick();
                call(new PlayerInputEvent(player, () -> false));
            }
            case "move" -> move(player(w[1]), at(w, 2));
            case "openmount" -> openMount(player(w[1]));
            case "slots" -> {
                slots(player(w[1]));
                return true;
            }
            case "click" -> click(player(w[1]), Integer.parseInt(w[2]), w.length > 3 ? w[3] : "left", w.length > 4 ? Integer.parseInt(w[4]) : -1);
            case "drag" -> drag(player(w[1]), Arrays.stream(w).skip(2).map(Integer::valueOf).toList());
            case "close" -> player(w[1]).closeInventory();
            case "chat" -> chat(player(w[1]), rest(line, 2));
            case "die" -> die(player(w[1]));
            case "respawn" -> {
                StandInPlayer player = player(w[1]);
                player.setDead(false);
                player.resetHealth();
                player.moveTo(server.spawn());
                server.getWorld().addEntity(player);
                call(new PlayerRespawnEvent(player));
            }
            case "damage", "lethal" -> damage(entity(w[1]), verb.equals("lethal") ? -1 : num(w[2]),
                    Arrays.asList(w).contains("by") ? player(w[Arrays.asList(w).indexOf("by") + 1]) : null);
            case "fire" -> {
                StandInEntity entity = entity(w[1]);
                EntityCombustEvent event = call(new EntityCombustEvent(entity));
                if (!event.isCancelled()) entity.setFireTicks(160);
                server.print("[Server] " + entity.getName() + (event.isCancelled() ? " does not burn" : " is burning"));
            }
            case "spawn" -> {
                Location at = at(w, 2);
                Entity spawned = switch (w[1].toLowerCase(Locale.ROOT)) {
                    case "item_frame" -> new StandInItemFrame(at);
                    case "armor_stand" -> new StandInArmorStand(at);
                    default -> server.getWorld().spawn(at, StandInWorld.kind(w[1]), null);
                };
                if (!(spawned instanceof Tameable)) {
                    server.getWorld().addEntity((StandInEntity) spawned);
                } else if (w.length > 5 && w[5].equals("tamed")) {
                    ((Tameable) spawned).setTamed(true);
                    if (w.length > 6) ((Tameable) spawned).setOwner(player(w[6]));
                }
                server.print("[Server] spawned " + ((StandInEntity) spawned).describe());
            }
            case "loadchunk" -> call(new ChunkLoadEvent(server.getWorld().getChunkAt(Integer.parseInt(w[1]), Integer.parseInt(w[2]))));
            case "tick" -> {
                int ticks = w.length > 1 ? Integer.parseInt(w[1]) : 1;
                for (int i = 0; i < ticks; i++) {
                    server.getScheduler().tick();
                }
                return true;
            }
            case "entities" -> {
                server.getWorld().getEntities().forEach(e -> server.print("[entity] " + ((StandInEntity) e).describe()));
                return true;
            }
            case "stats" -> {
                StandInEntity entity = entity(w[1]);
                if (!(entity instanceof StandInLivingEntity living)) throw new IllegalArgumentException(entity.getName() + " is not alive");
                living.stats().forEach(l -> server.print("[stats " + StandInServer.plain(living.getName()) + "] " + l));
                if (living instanceof StandInAbstractHorse horse) {
                    server.print("[stats " + StandInServer.plain(living.getName()) + "] saddle " + StandInServer.describe(horse.getInventory().getItem(0))
                            + ", armor " + StandInServer.describe(horse.getInventory().getItem(1)));
                }
                return true;
            }
            case "inv" -> {
                StandInPlayer player = player(w[1]);
                for (int i = 0; i < player.getInventory().getSize(); i++) {
                    ItemStack item = player.getInventory().getItem(i);
                    if (item != null) server.print("[inv " + player.getName() + "] " + i + ": " + StandInServer.describe(item));
                }
                server.print("[inv " + player.getName() + "] held slot " + player.getInventory().getHeldSlot()
                        + ", cursor " + StandInServer.describe(player.getItemOnCursor()));
                return true;
            }
            // The other plug-ins' stand-ins (loaded with --with): shops and trades.
            case "stock" -> stock(player(w[1]), w[2], (StandInBlock) server.getWorld().getBlockAt(at(w, 3)));
            case "buy" -> buy(player(w[1]), (StandInBlock) server.getWorld().getBlockAt(at(w, 2)));
            case "trade" -> trade(player(w[1]), player(w[2]));
            case "messages" -> {
                player(w[1]).getReceived().forEach(m -> server.print("[messages " + w[1] + "] " + m));
                return true;
            }
            // Other plug-ins' stand-ins, and the containers and entities items can be put in.
            case "region" -> standIn("WorldGuard", WorldGuardStandIn.class).define(w[1], at(w, 2), at(w, 5),
                    Arrays.asList(w).subList(8, w.length));
            case "papi" -> {
                standIn("PlaceholderAPI", PlaceholderAPIStandIn.class);
                server.print("[papi] " + PlaceholderAPIStandIn.setPlaceholders(player(w[1]), rest(line, 2)));
                return true;
            }
            case "chest" -> player(w[1]).openInventory(server.createInventory(null, 27, "Chest"));
            case "hopper" -> {
                if (w.length > 2) hopperPull(player(w[1]), Integer.parseInt(w[2]));
                else hopperPickup(entity(w[1]));
            }
            default -> {
                server.print("[Server] unknown verb '" + verb + "'; see the README");
                return true;
            }
        }
        return false;
    }

    private static String rest(String line, int words) {
        String[] parts = line.trim().split(" +", words + 1);
        return parts.length > words ? parts[words] : "";
    }

    private static double num(String text) {
        return Double.parseDouble(text);
    }

    /** The position typed as the words from, from + 1 and from + 2, in the world. */
    private Location at(String[] w, int from) {
        return new Location(server.getWorld(), num(w[from]), num(w[from + 1]), num(w[from + 2]));
    }

    private static ItemStack amount(ItemStack item, int amount) {
        item.setAmount(amount);
        return item;
    }

    private <T extends Event> T call(T event) {
        Bukkit.getPluginManager().callEvent(event);
        return event;
    }

    private StandInPlayer player(String name) {
        StandInPlayer player = server.findOnline(name);
        if (player == null) throw new IllegalArgumentException("no online player " + name);
        return player;
    }

    private CommandSender sender(String name) {
        return name.equalsIgnoreCase("console") ? server.getConsoleSender() : player(name);
    }

    /** A player's name, "#n" for the n-th line of "entities", or the start of an entity's UUID. */
    private StandInEntity entity(String ref) {
        List<Entity> all = server.getWorld().getEntities();
        int index = ref.startsWith("#") ? Integer.parseInt(ref.substring(1)) : 0;
        if (index > 0 && index <= all.size()) return (StandInEntity) all.get(index - 1);
        StandInPlayer player = server.findOnline(ref);
        if (player != null) return player;
        for (Entity e : all) {
            if (e.getUniqueId().toString().startsWith(ref)) return (StandInEntity) e;
        }
        throw new IllegalArgumentException("no entity " + ref);
    }

    private void look(StandInPlayer player, Entity target) {
        Location eye = player.getEyeLocation();
        Location at = target.getLocation().add(0, 0.8, 0);
        double dx = at.getX() - eye.getX(), dy = at.getY() - eye.getY(), dz = at.getZ() - eye.getZ();
        float yaw = (float) Math.toDegrees(Math.atan2(-dx, dz));
        float pitch = (float) Math.toDegrees(-Math.atan2(dy, Math.sqrt(dx * dx + dz * dz)));
        player.setRotation(yaw, pitch);
    }

    private void rightClick(StandInPlayer player, String[] w) {
        ItemStack held = player.getInventory().getItem(player.getInventory().getHeldSlot());
        switch (w[2]) {
            case "air" -> call(new PlayerInteractEvent(player, Action.RIGHT_CLICK_AIR, held, null));
            case "block" -> {
                StandInBlock block = (StandInBlock) server.getWorld().getBlockAt(at(w, 3));
                // What the game does when no listener cancels: a right-click on a chest opens it.
                if (!call(new PlayerInteractEvent(player, Action.RIGHT_CLICK_BLOCK, held, block)).isCancelled()
                        && block.getType() == Material.CHEST) {
                    player.openInventory(block.chestInventory());
                }
            }
            case "entity" -> {
                StandInEntity target = entity(w[3]);
                if (target instanceof StandInItemFrame || target instanceof StandInArmorStand) {
                    hangOn(player, target, held);
                    return;
                }
                // What the game does when no listener cancels: a sneak-click opens a tamed horse's inventory,
                // a plain click takes a free seat (a camel has two).
                if (!call(new PlayerInteractEntityEvent(player, target, EquipmentSlot.HAND)).isCancelled()
                        && target instanceof StandInAbstractHorse horse && !horse.getPassengers().contains(player)) {
                    if (player.isSneaking() && horse.isTamed()) {
                        player.openInventory(horse.getInventory());
                    } else if (!player.isSneaking() && horse.getPassengers().size() < (horse instanceof Camel ? 2 : 1)) {
                        horse.addPassenger(player);
                    }
                }
            }
            default -> throw new IllegalArgumentException("rightclick air | block x y z | entity <entity>");
        }
    }

    /** Places the held item as a block unless a listener cancels it. */
    private void place(StandInPlayer player, Location at) {
        ItemStack held = player.getInventory().getItemInMainHand();
        if (held.getType().isAir()) return;
        BlockPlaceEvent event = call(new BlockPlaceEvent(held));
        if (event.isCancelled()) {
            server.print("[Server] " + player.getName() + " could not place " + held.getType());
            return;
        }
        ((StandInBlock) at.getBlock()).setType(held.getType());
        held.setAmount(held.getAmount() - 1);
        player.getInventory().setItemInMainHand(held);
    }

    /** Drops the held stack; a cancelled drop puts it back. */
    private void drop(StandInPlayer player) {
        ItemStack held = player.getInventory().getItemInMainHand();
        if (held.getType().isAir()) return;
        player.getInventory().setItemInMainHand(null);
        StandInItemEntity dropped = (StandInItemEntity) server.getWorld().dropItem(player.getLocation(), held);
        if (call(new PlayerDropItemEvent(player, dropped)).isCancelled()) {
            dropped.remove();
            player.getInventory().setItemInMainHand(held);
            server.print("[Server] " + player.getName() + " keeps " + held.getType());
        }
    }

    /** The stand-in plug-in of that name, when it was loaded with --with. */
    private <T> T standIn(String name, Class<T> type) {
        if (type.isInstance(Bukkit.getPluginManager().getPlugin(name))) return type.cast(Bukkit.getPluginManager().getPlugin(name));
        throw new IllegalArgumentException(name + " is not loaded (start with --with " + name + ")");
    }

    /** The player makes a shop on the chest (placing one there if none is) and shift-clicks the held stack into it. */
    private void stock(StandInPlayer player, String kind, StandInBlock chest) {
        ItemStack held = player.getInventory().getItemInMainHand();
        if (held.getType().isAir()) throw new IllegalArgumentException("nothing held");
        if (chest.getType() != Material.CHEST) chest.setType(Material.CHEST);
        switch (kind) {
            case "quickshop" -> standIn("QuickShop-Hikari", QuickShopStandIn.class).createIfAbsent(chest, player, held);
            case "shopkeepers" -> standIn("Shopkeepers", ShopkeepersStandIn.class).createIfAbsent(chest, player);
            default -> throw new IllegalArgumentException("stock <name> quickshop|shopkeepers x y z");
        }
        Inventory stock = chest.chestInventory();
        shiftClickHeldInto(player, stock);
        player.closeInventory();
        server.print("[Server] the chest holds " + Arrays.stream(stock.getContents()).filter(i -> i != null).map(StandInServer::describe).toList());
    }

    /** The player buys one item from the QuickShop or Shopkeepers shop on the chest. */
    private void buy(StandInPlayer player, StandInBlock chest) {
        String outcome = null;
        if (Bukkit.getPluginManager().getPlugin("QuickShop-Hikari") instanceof QuickShopStandIn quickShop && quickShop.shopAt(chest) != null) {
            outcome = quickShop.purchase(quickShop.shopAt(chest), player);
        } else if (Bukkit.getPluginManager().getPlugin("Shopkeepers") instanceof ShopkeepersStandIn shopkeepers && shopkeepers.shopAt(chest) != null) {
            outcome = shopkeepers.trade(shopkeepers.shopAt(chest), player);
        }
        if (outcome == null) throw new IllegalArgumentException("no QuickShop-Hikari or Shopkeepers shop on that block");
        server.print("[Server] " + outcome);
    }

    /** Opens the inventory for the player and shift-clicks the held hotbar stack into it. */
    private void shiftClickHeldInto(StandInPlayer player, Inventory inventory) {
        player.openInventory(inventory);
        click(player, inventory.getSize() + 27 + player.getInventory().getHeldSlot(), "shift", -1);
    }

    /** An AxTrade trade: each shift-clicks the held stack into their trade window, then both accept. */
    private void trade(StandInPlayer first, StandInPlayer second) {
        AxTradeStandIn axTrade = standIn("AxTrade", AxTradeStandIn.class);
        com.artillexstudios.axtrade.trade.Trade trade = axTrade.open(first, second);
        for (StandInPlayer player : List.of(first, second)) {
            shiftClickHeldInto(player, axTrade.windowOf(player));
        }
        first.closeInventory();
        second.closeInventory();
        server.print("[Server] " + axTrade.complete(trade));
    }

    /** A move of the player, or of the vehicle it rides, with the events the host fires. */
    private void move(StandInPlayer player, Location to) {
        Location from = player.getLocation();
        to = new Location(to.getWorld(), to.getX(), to.getY(), to.getZ(), from.getYaw(), from.getPitch());
        if (player.getVehicle() instanceof StandInEntity vehicle) {
            vehicle.moveTo(to);
            if (vehicle instanceof Vehicle v) call(new VehicleMoveEvent(v, from, to));
            return;
        }
        if (!call(new PlayerMoveEvent(player, from, to)).isCancelled()) player.moveTo(to);
    }

    /** The ridden mount's own inventory, as pressing the inventory key while riding opens it. */
    private void openMount(StandInPlayer player) {
        if (!(player.getVehicle() instanceof StandInAbstractHorse horse)) throw new IllegalArgumentException("not riding a horse");
        player.openInventory(horse.getInventory());
    }

    private void slots(StandInPlayer player) {
        StandInInventoryView view = (StandInInventoryView) player.getOpenInventory();
        Inventory top = view.getTopInventory();
        server.print("[slots " + player.getName() + "] " + StandInServer.plain(StandInPlayer.titleOf(top)) + " (" + top.getType()
                + ", " + top.getSize() + " slots; raw " + top.getSize() + "-" + (view.size() - 1) + " are the player's)");
        for (int raw = 0; raw < view.size(); raw++) {
            ItemStack item = view.getItem(raw);
            if (item != null) server.print("[slots " + player.getName() + "] " + raw + ": " + StandInServer.describe(item));
        }
    }

    /** A click in the open view; when no listener cancels it, the items move as the game moves them. */
    private void click(StandInPlayer player, int raw, String how, int key) {
        StandInInventoryView view = (StandInInventoryView) player.getOpenInventory();
        ClickType type = switch (how) {
            case "right" -> ClickType.RIGHT;
            case "shift" -> ClickType.SHIFT_LEFT;
            case "shift_right" -> ClickType.SHIFT_RIGHT;
            case "double" -> ClickType.DOUBLE_CLICK;
            case "key" -> ClickType.NUMBER_KEY;
            default -> ClickType.LEFT;
        };
        ItemStack slot = raw >= 0 && raw < view.size() ? view.getItem(raw) : null;
        ItemStack cursor = player.getItemOnCursor().getType().isAir() ? null : player.getItemOnCursor();
        InventoryAction action = switch (type) {
            case SHIFT_LEFT, SHIFT_RIGHT -> slot == null ? InventoryAction.NOTHING : InventoryAction.MOVE_TO_OTHER_INVENTORY;
            case NUMBER_KEY -> InventoryAction.HOTBAR_SWAP;
            case DOUBLE_CLICK -> InventoryAction.COLLECT_TO_CURSOR;
            default -> cursor == null ? (slot == null ? InventoryAction.NOTHING
                    : type == ClickType.RIGHT ? InventoryAction.PICKUP_HALF : InventoryAction.PICKUP_ALL)
                    : slot == null || StandInInventory.similar(slot, cursor)
                    ? (type == ClickType.RIGHT ? InventoryAction.PLACE_ONE : InventoryAction.PLACE_ALL)
                    : InventoryAction.SWAP_WITH_CURSOR;
        };
        InventoryClickEvent event = call(new InventoryClickEvent(view, raw, type, action, key));
        if (event.isCancelled() || slot == null && cursor == null && type != ClickType.NUMBER_KEY || raw < 0 || raw >= view.size()
                || player.getOpenInventory() != view) {
            return;
        }
        switch (action) {
            case PICKUP_ALL -> {
                player.setItemOnCursor(slot);
                view.setItem(raw, null);
            }
            case PICKUP_HALF -> {
                ItemStack half = slot.clone();
                half.setAmount((slot.getAmount() + 1) / 2);
                slot.setAmount(slot.getAmount() - half.getAmount());
                view.setItem(raw, slot);
                player.setItemOnCursor(half);
            }
            case PLACE_ALL, PLACE_ONE -> {
                int room = StandInInventory.MAX_STACK - (slot == null ? 0 : slot.getAmount());
                int moved = Math.min(action == InventoryAction.PLACE_ONE ? 1 : cursor.getAmount(), room);
                ItemStack placed = slot == null ? amount(cursor.clone(), 0) : slot;
                placed.setAmount(placed.getAmount() + moved);
                view.setItem(raw, placed);
                cursor.setAmount(cursor.getAmount() - moved);
                player.setItemOnCursor(cursor.getAmount() > 0 ? cursor : null);
            }
            case SWAP_WITH_CURSOR -> {
                view.setItem(raw, cursor);
                player.setItemOnCursor(slot);
            }
            case MOVE_TO_OTHER_INVENTORY -> {
                view.setItem(raw, null);
                int left = raw < view.getTopInventory().getSize()
                        ? player.getInventory().add(slot, player.getInventory().storageSlots())
                        : ((StandInInventory) view.getTopInventory()).add(slot, view.getTopInventory().getSize());
                if (left > 0) view.setItem(raw, amount(slot.clone(), left));
            }
            case HOTBAR_SWAP -> {
                ItemStack hotbar = player.getInventory().getItem(key);
                player.getInventory().setItem(key, slot);
                view.setItem(raw, hotbar);
            }
            case COLLECT_TO_CURSOR -> {
                for (int i = 0; i < view.size() && cursor != null && cursor.getAmount() < StandInInventory.MAX_STACK; i++) {
                    ItemStack other = view.getItem(i);
                    if (other == null || !StandInInventory.similar(other, cursor)) continue;
                    int moved = Math.min(other.getAmount(), StandInInventory.MAX_STACK - cursor.getAmount());
                    cursor.setAmount(cursor.getAmount() + moved);
                    other.setAmount(other.getAmount() - moved);
                    view.setItem(i, other);
                }
            }
            default -> {
            }
        }
    }

    /** Spreads the cursor stack evenly over the slots; the rest stays on the cursor. */
    private void drag(StandInPlayer player, List<Integer> raws) {
        StandInInventoryView view = (StandInInventoryView) player.getOpenInventory();
        ItemStack cursor = player.getItemOnCursor();
        if (cursor.getType().isAir() || raws.isEmpty()) return;
        int each = Math.max(1, cursor.getAmount() / raws.size());
        Map<Integer, ItemStack> added = new LinkedHashMap<>();
        int left = cursor.getAmount();
        for (int raw : raws) {
            ItemStack slot = view.getItem(raw);
            if (left <= 0 || slot != null && !StandInInventory.similar(slot, cursor)) continue;
            int moved = Math.min(each, Math.min(left, StandInInventory.MAX_STACK - (slot == null ? 0 : slot.getAmount())));
            added.put(raw, amount(cursor.clone(), (slot == null ? 0 : slot.getAmount()) + moved));
            left -= moved;
        }
        if (call(new InventoryDragEvent(view, cursor.clone(), added)).isCancelled()) return;
        added.forEach(view::setItem);
        player.setItemOnCursor(left > 0 ? amount(cursor.clone(), left) : null);
    }

    /** The chat event runs off the main thread, as the host runs it; an uncancelled line goes to everyone. */
    private void chat(StandInPlayer player, String text) {
        AsyncPlayerChatEvent event = CompletableFuture.supplyAsync(() -> call(new AsyncPlayerChatEvent(true, player, text))).join();
        if (!event.isCancelled()) server.print("[chat] <" + player.getName() + "> " + text);
    }

    /** Damage by the amount, or lethal damage (-1); death fires the death event and drops what is left of the drops. */
    private void damage(StandInEntity target, double amount, StandInPlayer by) {
        if (target instanceof StandInItemEntity item) {
            destroy(item, amount);
            return;
        }
        if (!(target instanceof StandInLivingEntity living)) throw new IllegalArgumentException(target.getName() + " is not alive");
        double damage = amount < 0 ? living.getHealth() : amount;
        EntityDamageEvent event = call(by == null ? new EntityDamageEvent(living, damage) : new EntityDamageByEntityEvent(by, living, damage));
        if (event.isCancelled()) {
            server.print("[Server] the damage to " + living.getName() + " was cancelled");
            return;
        }
        living.setHealth(Math.max(0, living.getHealth() - damage));
        server.print("[Server] " + living.getName() + " has " + living.getHealth() + " health");
        if (living.getHealth() <= 0) {
            if (living instanceof StandInPlayer player) {
                die(player);
            } else {
                call(new EntityDeathEvent(living, new ArrayList<>()));
                living.remove();
            }
        }
    }

    private void die(StandInPlayer player) {
        List<ItemStack> drops = new ArrayList<>();
        for (ItemStack item : player.getInventory().getContents()) {
            if (item != null) drops.add(item);
        }
        PlayerDeathEvent event = call(new PlayerDeathEvent(player, drops));
        player.closeInventory();
        if (player.getVehicle() != null) player.getVehicle().removePassenger(player);
        for (int i = 0; i < player.getInventory().getSize(); i++) {
            player.getInventory().setItem(i, null);
        }
        Location at = player.getLocation();
        event.getDrops().forEach(item -> server.getWorld().dropItem(at, item));
        player.setHealth(0);
        player.setDead(true);
        server.getWorld().removeEntity(player);
        server.print("[Server] " + player.getName() + " died");
    }

    /** A hopper under the open container takes one item of its slot {@code raw}, unless a listener cancels the move. */
    private void hopperPull(StandInPlayer player, int raw) {
        Inventory top = player.getOpenInventory().getTopInventory();
        ItemStack slot = top.getItem(raw);
        if (slot == null) return;
        if (call(new InventoryMoveItemEvent(amount(slot.clone(), 1))).isCancelled()) {
            server.print("[Server] the hopper could not take " + slot.getType());
            return;
        }
        slot.setAmount(slot.getAmount() - 1);
        top.setItem(raw, slot);
        server.print("[Server] the hopper took one " + slot.getType());
    }

    /** A hopper under an item lying on the ground picks it up, unless a listener cancels it. */
    private void hopperPickup(StandInEntity target) {
        if (!(target instanceof StandInItemEntity item)) throw new IllegalArgumentException(target.getName() + " is not an item");
        if (call(new InventoryPickupItemEvent(item)).isCancelled()) {
            server.print("[Server] the hopper could not pick up " + item.getItemStack().getType());
            return;
        }
        item.remove();
        server.print("[Server] the hopper picked up " + item.getItemStack().getType());
    }

    /** An item on the ground is destroyed by damage (fire, cactus, an explosion) unless a listener cancels it. */
    private void destroy(StandInItemEntity item, double amount) {
        // Any damage that no listener cancels removes the item here, unlike the game, where an
        // item on the ground has a little health and can outlast weak hits.
        if (call(new EntityDamageEvent(item, amount < 0 ? 1 : amount)).isCancelled()) {
            server.print("[Server] the damage to " + item.getItemStack().getType() + " on the ground was cancelled");
            return;
        }
        item.remove();
        server.print("[Server] " + item.getItemStack().getType() + " on the ground was destroyed");
    }

    /** A right-click puts one held item into an empty frame, or swaps it with the armor stand's item. */
    private void hangOn(StandInPlayer player, StandInEntity target, ItemStack held) {
        if (target instanceof StandInArmorStand stand) {
            if (call(new PlayerArmorStandManipulateEvent(player, stand, held, EquipmentSlot.HAND)).isCancelled()) {
                server.print("[Server] " + player.getName() + " could not use the armor stand");
                return;
            }
            player.getInventory().setItemInMainHand(stand.item);
            stand.item = held;
        } else if (!call(new PlayerInteractEntityEvent(player, target, EquipmentSlot.HAND)).isCancelled()) {
            StandInItemFrame frame = (StandInItemFrame) target;
            // A right-click on a frame that already holds an item changes nothing here, unlike the
            // game, which turns the framed item.
            if (held == null || held.getType().isAir() || !frame.getItem().getType().isAir()) return;
            frame.setItem(amount(held.clone(), 1));
            held.setAmount(held.getAmount() - 1);
            player.getInventory().setItemInMainHand(held);
        } else {
            server.print("[Server] " + player.getName() + " could not use the item frame");
        }
    }
}
