// Stand-in server: a player: name, operator flag and permissions, inventory, open view, cursor, received messages.
package standin;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.permissions.PermissionAttachmentInfo;

public class StandInPlayer extends StandInLivingEntity implements Player {
    private final String name;
    private final StandInPlayerInventory inventory;
    private final StandInInventoryView ownView;
    private final Map<String, Boolean> permissions = new LinkedHashMap<>();
    private final List<String> received = new ArrayList<>();
    private StandInInventoryView openView;
    private ItemStack cursor;
    private boolean op;
    private boolean online;
    private boolean sneaking;
    /**
     * Stays "en_us" unless setLocale changes it, whereas the host reports the locale the client
     * sent.
     */
    private String locale = "en_us";

    StandInPlayer(UUID id, String name, Location location) {
        super(id, location, 20, 0.1);
        this.name = name;
        this.inventory = new StandInPlayerInventory(this);
        this.ownView = new StandInInventoryView(new StandInInventory(this, 5, "Crafting", InventoryType.CRAFTING), this);
        this.openView = ownView;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    String typeName() {
        return "Player " + name;
    }

    /** Prints what the player receives, as plain text. */
    @Override
    public synchronized void sendMessage(String message) {
        // Besides printing, each message is kept as plain text for getReceived, whereas the host
        // delivers it to the client with its formatting.
        String plain = StandInServer.plain(message);
        received.add(plain);
        StandInServer.get().print("[to " + name + "] " + plain);
    }

    public synchronized List<String> getReceived() {
        return List.copyOf(received);
    }

    void setOp(boolean op) {
        this.op = op;
    }

    void setPermission(String node, boolean value) {
        permissions.put(node, value);
    }

    /** An explicit node first, else the declared default; ops hold every undeclared node. */
    @Override
    public boolean hasPermission(String node) {
        for (PermissionAttachmentInfo info : getEffectivePermissions()) {
            if (info.getPermission().equalsIgnoreCase(node)) return info.getValue();
        }
        return op && !StandInServer.get().isDeclared(node);
    }

    @Override
    public Set<PermissionAttachmentInfo> getEffectivePermissions() {
        Map<String, Boolean> effective = new LinkedHashMap<>();
        StandInServer.get().declaredDefaults(op).forEach((node, value) -> StandInServer.get().grant(effective, node, value));
        permissions.forEach((node, value) -> StandInServer.get().grant(effective, node, value));
        Set<PermissionAttachmentInfo> infos = new HashSet<>();
        effective.forEach((node, value) -> infos.add(new PermissionAttachmentInfo(node, value)));
        return infos;
    }

    boolean isOnline() {
        return online;
    }

    void setOnline(boolean online) {
        this.online = online;
    }

    @Override
    public Player getPlayer() {
        return online ? this : null;
    }

    @Override
    public String getLocale() {
        return locale;
    }

    void setLocale(String locale) {
        this.locale = locale;
    }

    @Override
    public boolean isSneaking() {
        return sneaking;
    }

    void setSneaking(boolean sneaking) {
        this.sneaking = sneaking;
    }

    @Override
    public StandInPlayerInventory getInventory() {
        return inventory;
    }

    @Override
    public InventoryView getOpenInventory() {
        return openView;
    }

    boolean hasContainerOpen() {
        return openView != ownView;
    }

    /** Closes what is open, then opens {@code top} unless a listener cancels the open event. */
    @Override
    public InventoryView openInventory(Inventory top) {
        closeInventory();
        StandInInventoryView view = new StandInInventoryView(top, this);
        InventoryOpenEvent event = new InventoryOpenEvent(view);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) return null;
        openView = view;
        StandInServer.get().print("[" + name + " opens] " + StandInServer.plain(titleOf(top)));
        return view;
    }

    static String titleOf(Inventory inventory) {
        return inventory instanceof StandInInventory s ? s.getTitle() : String.valueOf(inventory.getType());
    }

    /** Fires the close event for an open container; the cursor item goes back into the inventory. */
    @Override
    public void closeInventory() {
        if (openView != ownView) {
            StandInInventoryView closing = openView;
            openView = ownView;
            Bukkit.getPluginManager().callEvent(new InventoryCloseEvent(closing));
        }
        if (cursor != null) {
            ItemStack back = cursor;
            cursor = null;
            inventory.addItem(back).values().forEach(rest -> getWorld().dropItem(getLocation(), rest));
        }
    }

    @Override
    public ItemStack getItemOnCursor() {
        return cursor == null ? new ItemStack(org.bukkit.Material.AIR) : cursor;
    }

    @Override
    public void setItemOnCursor(ItemStack item) {
        cursor = item == null || item.getType().isAir() ? null : item;
    }
}
