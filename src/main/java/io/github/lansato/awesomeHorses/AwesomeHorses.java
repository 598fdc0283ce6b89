/*
 * Starts the mount plugin and wires its parts together, in a fixed order. onLoad registers
 * WorldGuard flags when that plugin is present, and onEnable later reads them to pick a region
 * guard. onEnable then builds each lifecycle service in dependency order through startService,
 * which records it in the registry and on a stack. After that it builds the menus, listeners, shop
 * integrations and the "ah" command, all sharing the same service instances. onDisable pops the
 * stack to disable services in reverse start order and then closes the chat audiences.
 */
package io.github.lansato.awesomeHorses;

import io.github.lansato.awesomeHorses.api.access.MountAccessService;
import io.github.lansato.awesomeHorses.api.gui.MenuLayoutService;
import io.github.lansato.awesomeHorses.api.item.ItemResolverRegistry;
import io.github.lansato.awesomeHorses.command.AwesomeHorsesCommand;
import io.github.lansato.awesomeHorses.command.MigrateCommand;
import io.github.lansato.awesomeHorses.config.ConfigService;
import io.github.lansato.awesomeHorses.core.ApiService;
import io.github.lansato.awesomeHorses.core.CoreMountApi;
import io.github.lansato.awesomeHorses.core.Service;
import io.github.lansato.awesomeHorses.core.ServiceRegistry;
import io.github.lansato.awesomeHorses.creation.TemplateService;
import io.github.lansato.awesomeHorses.gui.ChatPromptListener;
import io.github.lansato.awesomeHorses.gui.ChatPromptManager;
import io.github.lansato.awesomeHorses.gui.MenuItemRenderer;
import io.github.lansato.awesomeHorses.gui.MountInventoryListener;
import io.github.lansato.awesomeHorses.gui.MountInventoryMenu;
import io.github.lansato.awesomeHorses.gui.MountManagementMenu;
import io.github.lansato.awesomeHorses.gui.MountMenuListener;
import io.github.lansato.awesomeHorses.gui.MountOptionsListener;
import io.github.lansato.awesomeHorses.gui.MountOptionsMenu;
import io.github.lansato.awesomeHorses.gui.RecoveryListener;
import io.github.lansato.awesomeHorses.gui.RecoveryMenu;
import io.github.lansato.awesomeHorses.gui.StallListener;
import io.github.lansato.awesomeHorses.gui.StallMenu;
import io.github.lansato.awesomeHorses.gui.TrustListener;
import io.github.lansato.awesomeHorses.gui.TrustMenu;
import io.github.lansato.awesomeHorses.i18n.MessageService;
import io.github.lansato.awesomeHorses.integration.AwesomeHorsesExpansion;
import io.github.lansato.awesomeHorses.integration.PluginMetrics;
import io.github.lansato.awesomeHorses.integration.UpdateChecker;
import io.github.lansato.awesomeHorses.integration.UpdateNotifyListener;
import io.github.lansato.awesomeHorses.integration.worldguard.WorldGuardFlags;
import io.github.lansato.awesomeHorses.integration.worldguard.WorldGuardRegionGuard;
import io.github.lansato.awesomeHorses.item.HorseItemFactory;
import io.github.lansato.awesomeHorses.item.HorseItemGuard;
import io.github.lansato.awesomeHorses.item.HorseItemProtection;
import io.github.lansato.awesomeHorses.item.ItemCatalog;
import io.github.lansato.awesomeHorses.item.ItemKeys;
import io.github.lansato.awesomeHorses.item.ItemService;
import io.github.lansato.awesomeHorses.item.MountLore;
import io.github.lansato.awesomeHorses.item.NativeItemPlacementGuard;
import io.github.lansato.awesomeHorses.leveling.MountCombatExpListener;
import io.github.lansato.awesomeHorses.leveling.MountLevelUpListener;
import io.github.lansato.awesomeHorses.lib.kyori.adventure.platform.bukkit.BukkitAudiences;
import io.github.lansato.awesomeHorses.mount.MountAttributeModifiers;
import io.github.lansato.awesomeHorses.mount.MountKeys;
import io.github.lansato.awesomeHorses.mount.MountRegistry;
import io.github.lansato.awesomeHorses.mount.MountService;
import io.github.lansato.awesomeHorses.mount.listener.MountCombatListener;
import io.github.lansato.awesomeHorses.mount.listener.MountFireListener;
import io.github.lansato.awesomeHorses.mount.listener.MountInteractListener;
import io.github.lansato.awesomeHorses.mount.listener.MountJumpListener;
import io.github.lansato.awesomeHorses.mount.listener.MountRegionListener;
import io.github.lansato.awesomeHorses.persistence.Database;
import io.github.lansato.awesomeHorses.region.RegionGuard;
import io.github.lansato.awesomeHorses.trade.MountLockService;
import io.github.lansato.awesomeHorses.trade.MountTradeService;
import io.github.lansato.awesomeHorses.trade.ShopIntegrationRegistry;
import io.github.lansato.awesomeHorses.trade.TransferPermits;
import io.github.lansato.awesomeHorses.trade.integration.AxTradeIntegration;
import io.github.lansato.awesomeHorses.trade.integration.QuickShopIntegration;
import io.github.lansato.awesomeHorses.trade.integration.ShopkeepersIntegration;
import io.github.lansato.awesomeHorses.util.PlayerResolver;

import java.util.ArrayDeque;
import java.util.Deque;

import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.java.JavaPlugin;
import org.jetbrains.annotations.NotNull;

/**
 * Plugin entry point and composition root. Owns the {@link ServiceRegistry}, constructs every
 * service in dependency order through {@link #startService(Class, Service)} (which enables them
 * and registers the shutdown order), then wires Bukkit commands/listeners and integration hooks.
 */
public final class AwesomeHorses extends JavaPlugin {

    /**
     * Created first in onEnable and closed last in onDisable, after every service has been
     * disabled; MessageService receives it at construction.
     */
    private BukkitAudiences audiences;
    /**
     * Stays null until onEnable runs, so services() returns null before that point.
     */
    private ServiceRegistry serviceRegistry;
    /**
     * Used as a LIFO stack: push on successful enable, pop on shutdown. With the start order
     * Config, Api, Database, Messages, Template, Item, Mount, shutdown disables Mount first and
     * Config last.
     */
    private final Deque<Service> startedServices = new ArrayDeque<>();
    /**
     * Set only in onLoad and only when WorldGuard is installed; a null value makes
     * createRegionGuard fall back to RegionGuard.NONE.
     */
    private WorldGuardFlags worldGuardFlags;

    @Override
    public void onLoad() {
        // Runs during load, so the flags exist before onEnable, where createRegionGuard checks
        // this field.
        if (getServer().getPluginManager().getPlugin("WorldGuard") != null) {
            worldGuardFlags = WorldGuardFlags.register(getLogger());
        }
    }

    @Override
    public void onEnable() {
        // The audiences object must exist before MessageService, which is given it at
        // construction.
        audiences = BukkitAudiences.create(this);
        serviceRegistry = new ServiceRegistry();

        // Every startService call sits inside this block, so the first enable failure stops all
        // later wiring: no listeners, commands or integrations are registered after it.
        try {
            // 1. Plain configuration.
            ConfigService config = new ConfigService(this);
            startService(ConfigService.class, config);

            // 1b. Public plugin-to-plugin facade. The mount bridge is added after MountService is
            //     constructed below.
            ApiService apiService = new ApiService();
            startService(ApiService.class, apiService);

            // 2. Persistence – lifecycle-managed.
            Database database = new Database(config.databaseSettings(), config.isNetworkMode(), getLogger());
            startService(Database.class, database);

            // 3. Messages and templates.
            MessageService messages = new MessageService(this, audiences, config);
            startService(MessageService.class, messages);
            TemplateService templateService = new TemplateService(this);
            startService(TemplateService.class, templateService);

            // 4. Item identity and resolvers.
            ItemService itemService = new ItemService(this, new ItemKeys(this),
                    apiService.api().itemResolvers(), messages, templateService);
            startService(ItemService.class, itemService);

            // 5. Mount core.
            MountRegistry mountRegistry = new MountRegistry();
            // The same MountKeys instance goes to MountService, the mount API bridge and every
            // listener, so they all read and write entity data through one set of keys.
            MountKeys mountKeys = new MountKeys(this);
            MountAttributeModifiers mountModifiers = new MountAttributeModifiers(this,
                    apiService.api().statContributors());
            // Built before MountService because MountService takes it as a dependency; the same
            // guard is later passed to the listeners and to the command.
            RegionGuard regionGuard = createRegionGuard(config);
            // Of the API facade's parts, only the mount bridge depends on this service; the
            // resolvers, stat contributors and model service are taken from the API before it
            // exists.
            MountService mountService = new MountService(this, mountKeys, mountRegistry, database.mounts(),
                    apiService.api().modelService(), config, templateService, itemService.catalog(),
                    mountModifiers, regionGuard, apiService.api().statContributors());
            // MountService is the last service pushed, so it is the first one disabled on
            // shutdown.
            startService(MountService.class, mountService);

            // 5b. Bind the mount API before the interaction systems are registered.
            apiService.bindMounts(new CoreMountApi(mountService, database.mounts(), mountRegistry,
                    mountKeys));

            // 6. Interactions, commands and integrations.
            registerInteractions(config, database, messages, mountKeys, mountService, itemService,
                    apiService.api().itemResolvers(), apiService.api().menuLayouts(), templateService,
                    regionGuard, apiService.api().mountAccess());
            hookPlaceholders(mountService, messages, config, templateService, itemService.catalog(),
                                database);
            // Registered after all services have started, because it reads the mount store,
            // templates and catalog.
            PluginMetrics.register(this, config, database.mounts(), templateService, itemService.catalog());
            if (config.isCheckForUpdates()) {
                // The checker and the notify listener share one instance, so the listener can
                // report whatever result the async check produced.
                UpdateChecker updateChecker = new UpdateChecker(this);
                updateChecker.checkAsync();
                getServer().getPluginManager().registerEvents(
                        new UpdateNotifyListener(updateChecker, messages), this);
            }
            // Registered here rather than inside registerInteractions, so it is added only once
            // registerInteractions and the other hooks above have returned.
            getServer().getPluginManager().registerEvents(new MountJumpListener(this, mountService), this);
        } catch (IllegalStateException ex) {
            getLogger().severe("Startup failed: " + ex.getMessage());
            getServer().getPluginManager().disablePlugin(this);
        }
    }

    /**
     * Returns a WorldGuard-backed guard when the flags were registered and the hook is enabled in
     * the config; otherwise the no-op guard.
     */
    @NotNull
    private RegionGuard createRegionGuard(@NotNull ConfigService config) {
        // Both conditions are needed: the flags exist only if WorldGuard was present at load time,
        // and the config can still turn the hook off.
        if (worldGuardFlags != null && config.isWorldGuardEnabled()) {
            getLogger().info("Hooked into WorldGuard.");
            return new WorldGuardRegionGuard(worldGuardFlags, config);
        }
        return RegionGuard.NONE;
    }

    /**
     * Builds the menus once and shares them between listeners, so a menu opened by one listener is
     * handled by another through the same instance.
     */
    private void registerInteractions(@NotNull ConfigService config, @NotNull Database database,
                                      @NotNull MessageService messages, @NotNull MountKeys mountKeys,
                                      @NotNull MountService mountService, @NotNull ItemService itemService,
                                      @NotNull ItemResolverRegistry itemResolvers,
                                      @NotNull MenuLayoutService menuLayouts,
                                      @NotNull TemplateService templateService,
                                      @NotNull RegionGuard regionGuard,
                                      @NotNull MountAccessService mountAccess) {
        // One lore builder is shared by the item factory, the management, stall and recovery
        // menus, and the command.
        MountLore mountLore = new MountLore(messages, config, templateService, itemService.catalog());
        HorseItemFactory itemFactory = new HorseItemFactory(mountKeys, config, mountLore);
        MenuItemRenderer menuItemRenderer = new MenuItemRenderer(messages);
        MountManagementMenu managementMenu = new MountManagementMenu(config, messages,
                itemService.catalog(), itemService.itemFactory(), mountLore, menuLayouts, menuItemRenderer);
        MountInventoryMenu inventoryMenu = new MountInventoryMenu(config, messages,
                itemService.catalog(), menuLayouts, menuItemRenderer);
        StallMenu stallMenu = new StallMenu(this, database.mounts(), database.playerSlots(),
                database.playerSettings(), mountService, config, messages, mountLore, menuLayouts, menuItemRenderer);
        MountOptionsMenu optionsMenu = new MountOptionsMenu(this, messages, config, mountService,
                menuLayouts, menuItemRenderer);
        TrustMenu trustMenu = new TrustMenu(this, database.trusts(), messages, config, menuLayouts,
                menuItemRenderer);
        RecoveryMenu recoveryMenu = new RecoveryMenu(this, database.mounts(), messages, config,
                mountLore, new PlayerResolver(getLogger()));
        // One prompt manager links the options, trust and chat listeners, so a prompt started from
        // a menu is completed by the chat listener.
        ChatPromptManager chatPrompts = new ChatPromptManager();

        // One lock registry shared by the interact listener and the shop integrations.
        MountLockService mountLocks = new MountLockService();

        // The lock service is passed here and to two of the shop integrations; the trade
        // integration registered last is constructed without it.
        getServer().getPluginManager().registerEvents(new MountInteractListener(this, mountKeys,
                database.mounts(), database.trusts(), messages, mountService, managementMenu, config,
                itemService.catalog(), itemResolvers, regionGuard, itemFactory, mountLocks, mountAccess), this);

        // Shared by the item guard, the stall listener and the options listener so they all use
        // the same protection rules.
        HorseItemProtection horseItemProtection = new HorseItemProtection(mountKeys);
        // One permit set is shared by the item guard and all three shop integrations.
        TransferPermits transferPermits = new TransferPermits();
        getServer().getPluginManager().registerEvents(new HorseItemGuard(config, messages,
                horseItemProtection, transferPermits), this);
        getServer().getPluginManager().registerEvents(
                new NativeItemPlacementGuard(new ItemKeys(this), mountKeys), this);
        // The trade service reads mount and trust stores and is shared by all three integrations.
        MountTradeService tradeService = new MountTradeService(database.mounts(), database.trusts());
        ShopIntegrationRegistry shopIntegrations = new ShopIntegrationRegistry(getLogger());
        shopIntegrations.register(new QuickShopIntegration(this, mountKeys, database.mounts(),
                mountService, tradeService, config, transferPermits, mountLocks, getLogger()));
        shopIntegrations.register(new ShopkeepersIntegration(this, mountKeys, database.mounts(),
                mountService, tradeService, config, transferPermits, mountLocks, getLogger()));
        shopIntegrations.register(new AxTradeIntegration(this, mountKeys, database.mounts(),
                mountService, tradeService, config, transferPermits, getLogger()));
        // Called once, after all three integrations are registered; which of them actually start
        // is decided by the registry.
        shopIntegrations.enableAvailable();

        // The region listener is registered only when the chosen guard reports itself active.
        if (regionGuard.isActive()) {
            getServer().getPluginManager()
                    .registerEvents(new MountRegionListener(mountService, messages, regionGuard), this);
        }
        getServer().getPluginManager().registerEvents(new MountCombatListener(mountKeys, config,
                messages, mountService), this);
        getServer().getPluginManager().registerEvents(new MountFireListener(mountKeys, mountService,
                itemService.catalog()), this);
        getServer().getPluginManager().registerEvents(new MountCombatExpListener(mountKeys, mountService), this);
        getServer().getPluginManager().registerEvents(new MountLevelUpListener(messages, config,
                itemFactory), this);
        getServer().getPluginManager().registerEvents(new MountMenuListener(this,
                itemResolvers, itemService.catalog(), database.mounts(), mountService, messages,
                inventoryMenu, optionsMenu, managementMenu, itemFactory, mountAccess), this);
        getServer().getPluginManager().registerEvents(new MountInventoryListener(this, database.mounts(),
                managementMenu, mountAccess), this);
        getServer().getPluginManager().registerEvents(new StallListener(this, database.mounts(),
                database.playerSlots(), database.playerSettings(), database.trusts(), mountService,
                messages, itemFactory, itemResolvers, stallMenu, optionsMenu, config, horseItemProtection),
                this);
        getServer().getPluginManager().registerEvents(new MountOptionsListener(this, database.mounts(),
                database.trusts(), mountService, messages, chatPrompts, optionsMenu, trustMenu, stallMenu,
                managementMenu, config, itemResolvers, itemService.catalog(), database.playerSlots(),
                horseItemProtection, mountAccess), this);
        getServer().getPluginManager().registerEvents(new TrustListener(this, database.trusts(),
                mountService, messages, trustMenu, optionsMenu, chatPrompts, mountAccess), this);
        getServer().getPluginManager().registerEvents(new ChatPromptListener(this, chatPrompts,
                database.mounts(), database.trusts(), messages, mountService, config, trustMenu, mountAccess), this);
        getServer().getPluginManager().registerEvents(new RecoveryListener(this, database.mounts(),
                database.playerSlots(), mountService, messages, config, recoveryMenu), this);

        // Bukkit returns null when "ah" is not declared in the plugin descriptor; in that case the
        // executor and the migrate command are never created.
        PluginCommand command = getCommand("ah");
        if (command != null) {
            MigrateCommand migrateCommand = new MigrateCommand(this, config, database, messages);
            command.setExecutor(new AwesomeHorsesCommand(this, database.mounts(), database.playerSlots(),
                    messages, itemService, stallMenu, templateService, config, mountService, regionGuard,
                    mountLore, recoveryMenu, migrateCommand));
        }
    }

    /**
     * Registers the placeholder expansion only when PlaceholderAPI is loaded and passes it the
     * plugin's descriptor version.
     */
    private void hookPlaceholders(@NotNull MountService mountService, @NotNull MessageService messages,
                                  @NotNull ConfigService config, @NotNull TemplateService templateService,
                                  @NotNull ItemCatalog itemCatalog,
                                  @NotNull Database database) {
        if (getServer().getPluginManager().getPlugin("PlaceholderAPI") != null) {
            new AwesomeHorsesExpansion(mountService, messages, config, templateService, itemCatalog,
                        database.mounts(), database.playerSlots(), getDescription().getVersion()).register();
            getLogger().info("Hooked into PlaceholderAPI.");
        }
    }

    @Override
    public void onDisable() {
        // Draining the stack guarantees each started service is disabled exactly once, even if
        // onDisable runs after a failed startup.
        while (!startedServices.isEmpty()) {
            Service service = startedServices.pop();
            try {
                service.disable();
            } catch (RuntimeException ex) {
                getLogger().warning("Error while disabling " + service.getClass().getSimpleName()
                        + ": " + ex.getMessage());
            }
        }
        // The null check covers the case where onEnable never created the audiences; clearing the
        // field afterwards keeps a later onDisable from closing them again.
        if (audiences != null) {
            audiences.close();
            audiences = null;
        }
    }

    /**
     * Registers and enables a service. Started services are disabled in reverse order on shutdown;
     * a failure to enable is rethrown as an {@link IllegalStateException}.
     */
    protected <T extends Service> void startService(@NotNull Class<T> type, @NotNull T instance) {
        // Registration happens before enable, so a service whose enable throws stays in the
        // registry but is never pushed, and onDisable does not call its disable.
        serviceRegistry.register(type, instance);
        try {
            instance.enable();
        } catch (Exception ex) {
            throw new IllegalStateException(
                    "Service could not be enabled: " + type.getSimpleName(), ex);
        }
        // Pushing only after a successful enable keeps the stack equal to the set of services that
        // actually started.
        startedServices.push(instance);
    }

    @NotNull
    public ServiceRegistry services() {
        // Returns the registry filled during onEnable, with one entry per startService call keyed
        // by the given class.
        return serviceRegistry;
    }
}
