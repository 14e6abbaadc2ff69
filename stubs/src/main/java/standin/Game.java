// Stand-in for the game itself (not served by any registry): NeoForge's mod loading and Minecraft's
// client loop as plain static calls (the start), plus the game's server as a stand-in that carries
// payloads both ways and has no game logic. main() runs it once; the tests call the rest.
package standin;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.core.UnmodifiableConfig;
import com.electronwill.nightconfig.toml.TomlFormat;
import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.brigadier.CommandDispatcher;
import com.trination.tnnet.proto.TnEncodeContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;
import javax.imageio.ImageIO;
import net.minecraft.Util;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.User;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.client.gui.screens.DisconnectedScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.ChatType;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.ClientChatReceivedEvent;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.CustomizeGuiOverlayEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforgespi.language.IModFileInfo;
import net.neoforged.neoforgespi.language.IModInfo;
import net.neoforged.neoforgespi.locating.IModFile;
import org.apache.maven.artifact.versioning.ArtifactVersion;
import org.apache.maven.artifact.versioning.DefaultArtifactVersion;

/**
 * The host. All calls run on the calling thread, which acts as the client thread. {@link #start}
 * builds a fresh host each time; {@link #join} connects the player to the server stand-in.
 */
public final class Game {
    /** Every string drawn in a frame: text, top-left corner, colour. */
    public record Text(String text, int x, int y, int color) {
    }

    /** One frame: the strings drawn and the picture. */
    public record Frame(List<Text> texts, BufferedImage image) {
        /** All strings drawn, one per line, in drawing order. */
        public String text() {
            StringBuilder sb = new StringBuilder();
            for (Text t : texts) sb.append(t.text()).append('\n');
            return sb.toString();
        }

        /** Some string drawn contains s. */
        public boolean has(String s) {
            for (Text t : texts) {
                if (t.text().contains(s)) return true;
            }
            return false;
        }

        public void save(Path png) {
            try {
                if (png.getParent() != null) Files.createDirectories(png.getParent());
                ImageIO.write(image, "png", png.toFile());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    /** A slot click the client sent (MultiPlayerGameMode.handleInventoryMouseClick). */
    public record SlotClick(int containerId, int slot, int button, ClickType type) {
    }

    private static final String MODS_TOML = "META-INF/neoforge.mods.toml";
    private static final int CTRL = 2;
    private static final int SHIFT = 1;
    private static final int ALT = 4;

    private static Minecraft mc;
    private static List<Map.Entry<ResourceLocation, LayeredDraw.Layer>> layers = List.of();
    private static final Map<ResourceLocation, PayloadRegistrar.Registration> PAYLOADS = new ConcurrentHashMap<>();
    private static final Set<ResourceLocation> LACKING = ConcurrentHashMap.newKeySet();
    private static CommandDispatcher<CommandSourceStack> commands = new CommandDispatcher<>();
    private static final List<Object> SENT = Collections.synchronizedList(new ArrayList<>());
    private static final List<Component> CHAT = Collections.synchronizedList(new ArrayList<>());
    private static volatile Component actionBar;
    private static volatile String disconnected;
    private static double mouseX;
    private static double mouseY;
    private static int nextContainerId = 1;
    private static volatile long clockOffsetNanos;
    /** tnnet per-connection state: the client's side and the server stand-in's side. */
    private static TnEncodeContext clientSide = new TnEncodeContext();
    private static TnEncodeContext serverSide = new TnEncodeContext();

    static {
        if (System.getProperty("java.awt.headless") == null) System.setProperty("java.awt.headless", "true");
        // The bus logs through log4j-api; without an implementation it would complain on stderr.
        if (System.getProperty("log4j2.loggerContextFactory") == null) {
            System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
        }
    }

    private Game() {
    }

    /** Starts the host in ./run (or args[0]), joins, ticks 20 times, renders one frame. */
    public static void main(String[] args) {
        start(Path.of(args.length > 0 ? args[0] : "run"));
        join("Player", "localhost");
        tick(20);
        Frame frame = render();
        Path png = FMLPaths.GAMEDIR.get().resolve("frame.png");
        frame.save(png);
        for (Text t : frame.texts()) System.out.println(t.x() + "," + t.y() + "  " + t.text());
        System.out.println("Mods: " + ModList.get().getMods().stream().map(IModInfo::getModId).toList());
        System.out.println("Frame saved to " + png);
        System.exit(0);
    }

    // ---------------------------------------------------------------- start

    /**
     * A fresh host: new game bus, one bus per mod, mods from META-INF/neoforge.mods.toml, their
     * {@code @Mod} classes constructed, {@code @EventBusSubscriber} classes registered, configs
     * loaded from {@code <gameDir>/config}, then the registration events and client setup.
     */
    public static synchronized void start(Path gameDir) {
        FMLPaths.setGameDir(gameDir);
        Util.timeSource = () -> System.nanoTime() + clockOffsetNanos;
        InputConstants.releaseAll();
        net.minecraft.client.KeyMapping.releaseAll();
        NeoForge.EVENT_BUS = BusBuilder.builder().classChecker(type -> {
            if (IModBusEvent.class.isAssignableFrom(type)) {
                throw new IllegalArgumentException(type + " is a mod-bus event, not a game-bus event");
            }
        }).build();
        mc = new Minecraft(new User("Player"));
        PAYLOADS.clear();
        LACKING.clear();
        SENT.clear();
        CHAT.clear();
        actionBar = null;
        disconnected = null;
        mouseX = 0;
        mouseY = 0;

        ModList modList = ModList.reset();
        List<Class<?>> classes = scan();
        Map<String, Class<?>> modClasses = new LinkedHashMap<>();
        for (Class<?> c : classes) {
            Mod mod = c.getAnnotation(Mod.class);
            if (mod != null && List.of(mod.dist()).contains(Dist.CLIENT)) modClasses.put(mod.value(), c);
        }
        Path hostFile = location(Minecraft.class);
        modList.add(container(new HostMod("minecraft", "Minecraft", new DefaultArtifactVersion("1.21.1"), hostFile)));
        modList.add(container(new HostMod("neoforge", "NeoForge", new DefaultArtifactVersion("21.1.0"), hostFile)));
        List<ModContainer> mods = new ArrayList<>();
        for (HostMod info : readModsToml(modClasses)) {
            ModContainer container = container(info);
            modList.add(container);
            mods.add(container);
        }
        Set<String> namespaces = new LinkedHashSet<>(List.of("minecraft"));
        for (ModContainer m : mods) namespaces.add(m.getModId());
        I18n.load(namespaces);

        for (ModContainer m : mods) {
            Class<?> c = modClasses.get(m.getModId());
            if (c != null) construct(c, m);
        }
        for (Class<?> c : classes) {
            EventBusSubscriber sub = c.getAnnotation(EventBusSubscriber.class);
            if (sub == null || !List.of(sub.value()).contains(Dist.CLIENT)) continue;
            ModContainer owner = modList.getModContainerById(sub.modid()).orElse(null);
            if (owner == null || !mods.contains(owner)) continue;
            IEventBus bus = sub.bus() == EventBusSubscriber.Bus.MOD ? owner.getEventBus() : NeoForge.EVENT_BUS;
            bus.register(c);
        }
        for (ModContainer m : mods) {
            for (ModConfig config : m.getConfigs()) {
                config.getSpec().load(FMLPaths.CONFIGDIR.get().resolve(config.getFileName()));
            }
        }

        postToMods(mods, new RegisterKeyMappingsEvent());
        List<Map.Entry<ResourceLocation, LayeredDraw.Layer>> vanilla = new ArrayList<>();
        LayeredDraw.Layer nothing = (g, t) -> { };
        vanilla.add(Map.entry(VanillaGuiLayers.CHAT, nothing));
        vanilla.add(Map.entry(VanillaGuiLayers.TAB_LIST, nothing));
        layers = postToMods(mods, new RegisterGuiLayersEvent(vanilla)).getLayers();
        for (PayloadRegistrar.Registration r : postToMods(mods, new RegisterPayloadHandlersEvent()).getRegistrations()) {
            PAYLOADS.put(r.type().id(), r);
        }
        commands = new CommandDispatcher<>();
        NeoForge.EVENT_BUS.post(new RegisterClientCommandsEvent(commands));
        postToMods(mods, new FMLClientSetupEvent());
        mc.runAllTasks();
    }

    private static <E extends Event> E postToMods(List<ModContainer> mods, E event) {
        for (ModContainer m : mods) m.getEventBus().post(event);
        return event;
    }

    private static ModContainer container(HostMod info) {
        IEventBus bus = BusBuilder.builder().markerType(IModBusEvent.class).build();
        return new ModContainer(info, bus);
    }

    private static void construct(Class<?> modClass, ModContainer container) {
        for (Constructor<?> ctor : modClass.getDeclaredConstructors()) {
            Class<?>[] types = ctor.getParameterTypes();
            Object[] args = new Object[types.length];
            boolean fits = true;
            for (int i = 0; i < types.length && fits; i++) {
                if (types[i] == IEventBus.class) args[i] = container.getEventBus();
                else if (types[i] == ModContainer.class) args[i] = container;
                else if (types[i] == Dist.class) args[i] = Dist.CLIENT;
                else fits = false;
            }
            if (!fits) continue;
            try {
                ctor.setAccessible(true);
                ctor.newInstance(args);
                return;
            } catch (InvocationTargetException e) {
                throw new IllegalStateException("Constructing " + modClass.getName() + " failed", e.getCause());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot construct " + modClass.getName(), e);
            }
        }
        throw new IllegalStateException(modClass.getName() + " has no (IEventBus, ModContainer, Dist) constructor");
    }

    /** The mods of every META-INF/neoforge.mods.toml on the classpath. */
    private static List<HostMod> readModsToml(Map<String, Class<?>> modClasses) {
        List<HostMod> out = new ArrayList<>();
        try {
            Enumeration<URL> urls = loader().getResources(MODS_TOML);
            while (urls.hasMoreElements()) {
                URL url = urls.nextElement();
                Config toml;
                try (InputStream in = url.openStream()) {
                    toml = TomlFormat.instance().createParser().parse(in);
                }
                List<UnmodifiableConfig> entries = toml.getOrElse("mods", List.of());
                for (UnmodifiableConfig e : entries) {
                    String id = e.get("modId");
                    String version = String.valueOf(e.getOrElse("version", "1"));
                    String name = e.getOrElse("displayName", id);
                    Class<?> c = modClasses.get(id);
                    Path file = c != null ? location(c) : rootOf(url, MODS_TOML);
                    out.add(new HostMod(id, name, new DefaultArtifactVersion(version), file));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out;
    }

    /** Every class under com/example on the classpath (directories and jars), not initialised. */
    private static List<Class<?>> scan() {
        Set<String> names = new TreeSet<>();
        try {
            Enumeration<URL> roots = loader().getResources("com/example");
            while (roots.hasMoreElements()) {
                URL url = roots.nextElement();
                if (url.getProtocol().equals("file")) {
                    collect(Path.of(url.toURI()).getParent().getParent(), names);
                } else if (url.getProtocol().equals("jar")) {
                    collect(Path.of(((JarURLConnection) url.openConnection()).getJarFileURL().toURI()), names);
                }
            }
            for (String entry : System.getProperty("java.class.path", "").split(java.io.File.pathSeparator)) {
                if (!entry.isEmpty()) collect(Path.of(entry), names);
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("Class path scan failed", e);
        }
        List<Class<?>> out = new ArrayList<>();
        for (String name : names) {
            try {
                out.add(Class.forName(name, false, loader()));
            } catch (Throwable ignored) {
                // A class that cannot load is not a mod class.
            }
        }
        return out;
    }

    private static void collect(Path root, Set<String> names) throws IOException {
        if (Files.isDirectory(root)) {
            Path base = root.resolve("com").resolve("example");
            if (!Files.isDirectory(base)) return;
            try (Stream<Path> files = Files.walk(base)) {
                files.filter(p -> p.toString().endsWith(".class")).forEach(p -> {
                    String rel = root.relativize(p).toString().replace(java.io.File.separatorChar, '/');
                    names.add(rel.substring(0, rel.length() - 6).replace('/', '.'));
                });
            }
        } else if (Files.isRegularFile(root) && root.toString().endsWith(".jar")) {
            try (JarFile jar = new JarFile(root.toFile())) {
                for (Enumeration<JarEntry> en = jar.entries(); en.hasMoreElements(); ) {
                    String n = en.nextElement().getName();
                    if (n.startsWith("com/example/") && n.endsWith(".class")) {
                        names.add(n.substring(0, n.length() - 6).replace('/', '.'));
                    }
                }
            }
        }
    }

    private static ClassLoader loader() {
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        return cl != null ? cl : Game.class.getClassLoader();
    }

    /** The jar or classes directory a class was loaded from. */
    private static Path location(Class<?> c) {
        try {
            return Path.of(c.getProtectionDomain().getCodeSource().getLocation().toURI());
        } catch (URISyntaxException | RuntimeException e) {
            return null;
        }
    }

    private static Path rootOf(URL url, String resource) {
        try {
            if (url.getProtocol().equals("jar")) return Path.of(((JarURLConnection) url.openConnection()).getJarFileURL().toURI());
            Path p = Path.of(url.toURI());
            for (int i = resource.split("/").length; i > 0; i--) p = p.getParent();
            return p;
        } catch (IOException | URISyntaxException e) {
            return null;
        }
    }

    /** A loaded mod's info, its file info and file in one. */
    private record HostMod(String modId, String displayName, ArtifactVersion version, Path file)
            implements IModInfo, IModFileInfo, IModFile {
        @Override
        public String getModId() {
            return modId;
        }

        @Override
        public String getDisplayName() {
            return displayName;
        }

        @Override
        public ArtifactVersion getVersion() {
            return version;
        }

        @Override
        public IModFileInfo getOwningFile() {
            return this;
        }

        @Override
        public IModFile getFile() {
            return this;
        }

        @Override
        public Path getFilePath() {
            return file;
        }
    }

    /** Adds a loaded mod (e.g. "create") with its version and file, as if it were installed. */
    public static void addMod(String modId, String version, Path file) {
        ModList.get().add(container(new HostMod(modId, modId, new DefaultArtifactVersion(version), file)));
    }

    /** Opens the screen the mod registered for the mod list's "Config" button. */
    public static void openConfigScreen(String modId) {
        ModContainer m = ModList.get().getModContainerById(modId).orElseThrow();
        IConfigScreenFactory f = m.getCustomExtension(IConfigScreenFactory.class)
                .orElseThrow(() -> new IllegalStateException(modId + " has no config screen"));
        mc.setScreen(f.createScreen(m, null));
    }

    // ---------------------------------------------------------------- connection

    /** The player joins the server at serverIp: player, level, connection, then LoggingIn. */
    public static void join(String player, String serverIp) {
        if (mc.player != null) leave();
        mc.setUser(new User(player));
        disconnected = null;
        clientSide = new TnEncodeContext();
        serverSide = new TnEncodeContext();
        Connection connection = new Connection(Game::dropConnection);
        ServerData server = new ServerData(serverIp, serverIp);
        ClientLevel level = new ClientLevel();
        ClientPacketListener listener = new ClientPacketListener(level, connection, Game::toServer, Game::hasChannel);
        LocalPlayer p = new LocalPlayer(player, level, listener);
        p.setMessageListener(Game::showMessage);
        level.addEntity(p);
        listener.addPlayer(new PlayerInfo(p.getGameProfile(), 0));
        mc.level = level;
        mc.player = p;
        mc.gameMode = new MultiPlayerGameMode((id, slot, button, type, who) -> toServer(new SlotClick(id, slot, button, type)));
        mc.setConnection(listener, server);
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn(p));
        mc.runAllTasks();
    }

    /** The player leaves: LoggingOut, then no player, level or connection, and no screen. */
    public static void leave() {
        LocalPlayer p = mc.player;
        if (p == null && mc.getConnection() == null) return;
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(p));
        mc.player = null;
        mc.level = null;
        mc.gameMode = null;
        mc.setConnection(null, null);
        mc.setScreen(null);
    }

    /** Connection.disconnect: records the reason; the client drops the connection on its thread. */
    public static void dropConnection(Component reason) {
        disconnected = reason == null ? "" : reason.getString();
        mc.tell(() -> {
            if (mc.player == null) return;
            leave();
            mc.setScreen(new DisconnectedScreen(null, Component.literal("Disconnected"), reason));
        });
    }

    /** The reason text if the client disconnected, else null. */
    public static String disconnected() {
        return disconnected;
    }

    /** The server stand-in lacks this channel: hasChannel is false and sends to it are dropped. */
    public static void lackChannel(ResourceLocation id) {
        LACKING.add(id);
    }

    /** ClientPacketListener.hasChannel: the payload is registered and the server has it. */
    public static boolean hasChannel(CustomPacketPayload.Type<?> type) {
        return PAYLOADS.containsKey(type.id()) && !LACKING.contains(type.id());
    }

    /** The server sends a payload: through its codec, to the registered handler; queued work runs. */
    public static void receive(CustomPacketPayload payload) {
        if (mc.getConnection() == null) throw new IllegalStateException("Not joined");
        PayloadRegistrar.Registration r = PAYLOADS.get(payload.type().id());
        if (r == null || !r.toClient()) throw new IllegalStateException("No client handler for " + payload.type().id());
        CustomPacketPayload copy = roundTrip(r, payload, serverSide, clientSide);
        IPayloadContext context = task -> {
            CompletableFuture<Void> done = new CompletableFuture<>();
            mc.execute(() -> {
                try {
                    task.run();
                    done.complete(null);
                } catch (RuntimeException | Error e) {
                    done.completeExceptionally(e);
                    throw e;
                }
            });
            return done;
        };
        @SuppressWarnings("unchecked")
        IPayloadHandler<CustomPacketPayload> handler = (IPayloadHandler<CustomPacketPayload>) r.handler();
        handler.handle(copy, context);
        mc.runAllTasks();
    }

    /** PacketDistributor.sendToServer: through the registered codec; the decoded copy is recorded. */
    public static void sendPayload(CustomPacketPayload payload) {
        ResourceLocation id = payload.type().id();
        if (mc == null || mc.getConnection() == null) throw new IllegalStateException("No connection to send " + id);
        PayloadRegistrar.Registration r = PAYLOADS.get(id);
        if (r == null || r.toClient()) throw new IllegalStateException("Payload not registered to the server: " + id);
        if (LACKING.contains(id)) return;
        SENT.add(roundTrip(r, payload, clientSide, serverSide));
    }

    /** Encodes on the sender's side, decodes on the receiver's (tnnet state per connection side). */
    @SuppressWarnings("unchecked")
    private static CustomPacketPayload roundTrip(PayloadRegistrar.Registration r, CustomPacketPayload payload,
            TnEncodeContext from, TnEncodeContext to) {
        StreamCodec<ByteBuf, CustomPacketPayload> codec = (StreamCodec<ByteBuf, CustomPacketPayload>) r.codec();
        ByteBuf buf = Unpooled.buffer();
        try {
            from.call(() -> {
                codec.encode(buf, payload);
                return null;
            });
            CustomPacketPayload copy = to.call(() -> codec.decode(buf));
            if (buf.isReadable()) {
                throw new IllegalStateException(buf.readableBytes() + " bytes left after decoding " + r.type().id());
            }
            return copy;
        } finally {
            buf.release();
        }
    }

    /** Something the client sends: "/cmd" for commands, SlotClick for menu clicks. */
    public static void toServer(Object what) {
        SENT.add(what);
    }

    /** What the client sent, in order. */
    public static List<Object> sent() {
        synchronized (SENT) {
            return List.copyOf(SENT);
        }
    }

    public static <T> List<T> sent(Class<T> type) {
        List<T> out = new ArrayList<>();
        for (Object o : sent()) {
            if (type.isInstance(o)) out.add(type.cast(o));
        }
        return out;
    }

    public static void clearSent() {
        SENT.clear();
    }

    // ---------------------------------------------------------------- server actions

    /** The server opens a chest menu (rows = ceil(slots / 9)) with these stacks. */
    public static void openContainer(String title, List<ItemStack> slots) {
        LocalPlayer p = requirePlayer();
        ChestMenu menu = new ChestMenu(nextContainerId++, p.getInventory(), slots);
        p.containerMenu = menu;
        mc.setScreen(new ContainerScreen(menu, p.getInventory(), Component.literal(title)));
    }

    /** A chat line arrives: ClientChatReceivedEvent (System when system), then the chat log. */
    public static void chat(Component message, boolean system) {
        ClientChatReceivedEvent event = system
                ? new ClientChatReceivedEvent.System(message, false)
                : new ClientChatReceivedEvent(new ChatType.Bound(ChatType.CHAT, Component.literal("Server")), message,
                        UUID.nameUUIDFromBytes("Server".getBytes()));
        if (!NeoForge.EVENT_BUS.post(event).isCanceled()) CHAT.add(event.getMessage());
    }

    /** LocalPlayer.displayClientMessage: chat log, or the action bar when overlay. */
    public static void showMessage(Component message, boolean overlay) {
        if (overlay) actionBar = message;
        else CHAT.add(message);
    }

    /** The chat log (lines the player sees). */
    public static List<Component> chatLog() {
        synchronized (CHAT) {
            return List.copyOf(CHAT);
        }
    }

    /** The last action-bar message, or null. */
    public static Component actionBar() {
        return actionBar;
    }

    /** The level stand-in (null before join). */
    public static ClientLevel level() {
        return mc.level;
    }

    /** The sounds played, in order, after PlaySoundEvent. */
    public static List<SoundInstance> sound() {
        return mc.getSoundManager().played();
    }

    // ---------------------------------------------------------------- time

    /** n client ticks; each: ClientTickEvent.Pre, screen.tick(), level game time +1, ClientTickEvent.Post, queued tasks; 50 ms pass. */
    public static void tick(int n) {
        for (int i = 0; i < n; i++) {
            mc.runAllTasks();
            NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
            if (mc.screen != null) mc.screen.tick();
            // the level ticks between Pre and Post: its game time moves on by one
            if (mc.level != null) mc.level.setGameTime(mc.level.getGameTime() + 1);
            NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
            mc.runAllTasks();
            advance(50);
        }
    }

    /** Moves the clock (Util.getMillis) on by ms. */
    public static void advance(long ms) {
        clockOffsetNanos += ms * 1_000_000L;
    }

    /** Runs queued client tasks until cond holds or timeoutMs (real time) passes; true if it held. */
    public static boolean await(BooleanSupplier cond, long timeoutMs) {
        long end = System.nanoTime() + timeoutMs * 1_000_000L;
        while (true) {
            mc.runAllTasks();
            if (cond.getAsBoolean()) return true;
            if (System.nanoTime() > end) return false;
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    // ---------------------------------------------------------------- input

    /**
     * A key press and release. With a screen: ScreenEvent.KeyPressed.Pre, then screen.keyPressed
     * unless cancelled (modifier keys held meanwhile). Without: the KeyMappings bound to the key
     * count a click, which the tick handlers consume on the next tick.
     */
    public static void press(int glfwKey, int modifiers) {
        Screen s = mc.screen;
        if (s != null) {
            holdModifiers(modifiers, true);
            try {
                if (!NeoForge.EVENT_BUS.post(new ScreenEvent.KeyPressed.Pre(s, glfwKey, 0, modifiers)).isCanceled()) {
                    s.keyPressed(glfwKey, 0, modifiers);
                }
                if (mc.screen == s) s.keyReleased(glfwKey, 0, modifiers);
            } finally {
                holdModifiers(modifiers, false);
            }
        } else {
            InputConstants.Key key = InputConstants.Type.KEYSYM.getOrCreate(glfwKey);
            net.minecraft.client.KeyMapping.click(key);
        }
    }

    private static void holdModifiers(int modifiers, boolean down) {
        if ((modifiers & CTRL) != 0) InputConstants.setHeld(341, down);
        if ((modifiers & SHIFT) != 0) InputConstants.setHeld(340, down);
        if ((modifiers & ALT) != 0) InputConstants.setHeld(342, down);
    }

    /** Holds or releases a key (InputConstants.isKeyDown, KeyMapping.isDown). */
    public static void hold(int glfwKey, boolean down) {
        InputConstants.setHeld(glfwKey, down);
    }

    /** Types text into the current screen (charTyped per character). */
    public static void type(String text) {
        for (char c : text.toCharArray()) {
            if (mc.screen != null) mc.screen.charTyped(c, 0);
        }
    }

    /** Moves the mouse (screen.mouseMoved); later frames render with this position. */
    public static void move(double x, double y) {
        mouseX = x;
        mouseY = y;
        if (mc.screen != null) mc.screen.mouseMoved(x, y);
    }

    /** A click: ScreenEvent.MouseButtonPressed.Pre, screen.mouseClicked unless cancelled, then mouseReleased. */
    public static void click(double x, double y, int button) {
        mouseX = x;
        mouseY = y;
        Screen s = mc.screen;
        if (s == null) return;
        if (!NeoForge.EVENT_BUS.post(new ScreenEvent.MouseButtonPressed.Pre(s, x, y, button)).isCanceled()) {
            s.mouseClicked(x, y, button);
        }
        if (mc.screen != null) mc.screen.mouseReleased(x, y, button);
    }

    /** Press at (x0, y0), drag to (x1, y1), release there. */
    public static void drag(double x0, double y0, double x1, double y1, int button) {
        mouseX = x0;
        mouseY = y0;
        Screen s = mc.screen;
        if (s == null) return;
        if (!NeoForge.EVENT_BUS.post(new ScreenEvent.MouseButtonPressed.Pre(s, x0, y0, button)).isCanceled()) {
            s.mouseClicked(x0, y0, button);
        }
        if (mc.screen != null) mc.screen.mouseDragged(x1, y1, button, x1 - x0, y1 - y0);
        mouseX = x1;
        mouseY = y1;
        if (mc.screen != null) mc.screen.mouseReleased(x1, y1, button);
    }

    /** The mouse wheel: screen.mouseScrolled, or InputEvent.MouseScrollingEvent with no screen. */
    public static void scroll(double x, double y, double delta) {
        mouseX = x;
        mouseY = y;
        if (mc.screen != null) mc.screen.mouseScrolled(x, y, 0, delta);
        else NeoForge.EVENT_BUS.post(new InputEvent.MouseScrollingEvent(0, delta, x, y));
    }

    /**
     * A command typed in chat (with or without '/'): the client dispatcher runs it when it knows
     * the first word (errors go to the chat log), otherwise it goes to the server.
     */
    public static void command(String line) {
        String cmd = line.startsWith("/") ? line.substring(1) : line;
        String first = cmd.trim().split(" +")[0];
        if (commands.getRoot().getChild(first) != null) {
            try {
                commands.execute(cmd, new CommandSourceStack());
            } catch (CommandSyntaxException e) {
                CHAT.add(Component.literal(e.getMessage()));
            }
        } else {
            requirePlayer();
            mc.getConnection().sendCommand(cmd);
        }
        mc.runAllTasks();
    }

    // ---------------------------------------------------------------- render

    /**
     * One frame at the window's gui-scaled size: in a level the HUD layers in order
     * (RenderGuiLayerEvent.Pre/Post around each; vanilla layers draw nothing), RenderGuiEvent.Post;
     * then the current screen and ScreenEvent.Render.Post.
     */
    public static Frame render() {
        int w = mc.getWindow().getGuiScaledWidth();
        int h = mc.getWindow().getGuiScaledHeight();
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        GuiGraphics g = new GuiGraphics(mc, image);
        DeltaTracker delta = DeltaTracker.ONE;
        if (mc.level != null) {
            for (Map.Entry<ResourceLocation, LayeredDraw.Layer> layer : layers) {
                RenderGuiLayerEvent.Pre pre = new RenderGuiLayerEvent.Pre(g, delta, layer.getKey(), layer.getValue());
                if (NeoForge.EVENT_BUS.post(pre).isCanceled()) continue;
                layer.getValue().render(g, delta);
                NeoForge.EVENT_BUS.post(new RenderGuiLayerEvent.Post(g, delta, layer.getKey(), layer.getValue()));
            }
            NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(g, delta));
        }
        Screen s = mc.screen;
        if (s != null) {
            s.render(g, (int) mouseX, (int) mouseY, 1F);
            NeoForge.EVENT_BUS.post(new ScreenEvent.Render.Post(s, g, (int) mouseX, (int) mouseY, 1F));
        }
        g.flush();
        List<Text> texts = new ArrayList<>();
        for (GuiGraphics.Drawn d : g.drawnTexts()) texts.add(new Text(d.text(), d.x(), d.y(), d.color()));
        return new Frame(List.copyOf(texts), image);
    }

    /**
     * The debug screen lines after CustomizeGuiOverlayEvent.DebugText: left column, then right. Besides
     * a plain line in each column, the only line is the player's position ("XYZ: x y z").
     */
    public static List<String> debugText() {
        List<String> left = new ArrayList<>(List.of("Debug (stand-in)"));
        LocalPlayer p = mc.player;
        if (p != null) left.add("XYZ: " + p.getX() + " " + p.getY() + " " + p.getZ());
        List<String> right = new ArrayList<>(List.of("Java " + Runtime.version().feature()));
        NeoForge.EVENT_BUS.post(new CustomizeGuiOverlayEvent.DebugText(left, right));
        List<String> out = new ArrayList<>(left);
        out.addAll(right);
        return out;
    }

    private static LocalPlayer requirePlayer() {
        if (mc.player == null) throw new IllegalStateException("Not joined");
        return mc.player;
    }
}
