// Stand-in for Minecraft's net.minecraft.client.Minecraft (not served by any registry).
// The client: screens, player, level, connection and the task queue of the client thread.
// standin.Game creates one per start and drives it.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.sounds.SoundManager;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

public class Minecraft {
    private static volatile Minecraft instance;

    public final Options options = new Options();
    public final Font font = new Font();
    public Screen screen;
    public ClientLevel level;
    public MultiPlayerGameMode gameMode;
    public LocalPlayer player;

    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final SoundManager soundManager = new SoundManager();
    private final TextureManager textureManager = new TextureManager();
    private final Window window = new Window(854, 480);
    private User user;
    private ClientPacketListener connection;
    private ServerData currentServer;

    /** The start: a fresh client, which becomes getInstance(). */
    public Minecraft(User user) {
        this.user = user;
        instance = this;
    }

    public static Minecraft getInstance() {
        Minecraft mc = instance;
        if (mc == null) {
            synchronized (Minecraft.class) {
                if (instance == null) new Minecraft(new User("Player"));
                mc = instance;
            }
        }
        return mc;
    }

    /** Runs the task on the client thread (queued; the start drains the queue each tick). */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** Queues the task for the client thread. */
    public void tell(Runnable task) {
        tasks.add(task);
    }

    /** The start: runs every queued task, including ones queued meanwhile; returns how many ran. */
    public int runAllTasks() {
        int n = 0;
        Runnable r;
        while ((r = tasks.poll()) != null) {
            r.run();
            n++;
        }
        return n;
    }

    public void setScreen(Screen guiScreen) {
        Screen old = this.screen;
        if (guiScreen != null) {
            ScreenEvent.Opening event = new ScreenEvent.Opening(old, guiScreen);
            if (NeoForge.EVENT_BUS.post(event).isCanceled()) return;
            guiScreen = event.getNewScreen();
        }
        if (old != null && guiScreen != old) {
            NeoForge.EVENT_BUS.post(new ScreenEvent.Closing(old));
            old.removed();
        }
        this.screen = guiScreen;
        if (guiScreen != null) {
            guiScreen.added();
            guiScreen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
        }
    }

    public ClientPacketListener getConnection() {
        return connection;
    }

    public ServerData getCurrentServer() {
        return currentServer;
    }

    /** The start: joins (listener + server) or leaves (nulls). */
    public void setConnection(ClientPacketListener connection, ServerData server) {
        this.connection = connection;
        this.currentServer = server;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    public User getUser() {
        return user;
    }

    /** The start: the account that plays (set on join). */
    public void setUser(User user) {
        this.user = user;
    }

    public Window getWindow() {
        return window;
    }

    /** Reduced debug info: the server asked for it. */
    public boolean showOnlyReducedInfo() {
        return player != null && player.isReducedDebugInfo();
    }
}
