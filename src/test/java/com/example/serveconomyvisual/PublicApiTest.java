/*
 * Drives the public VisualApi and WorkspaceApi calls through the Game harness the way a second mod
 * would. The checks read rendered frames, sent packets and the saved config file. The first test
 * sets HUD and minimap options, reads their effect from mark-colour pixels inside mapRect
 * rectangles and from where the balance text is drawn, then saves and restarts to see the values
 * kept. The second test builds a chrome object with WorkspaceApi.create inside a Screen, forwards
 * render and click calls to it, and records the category indices its callback receives. It then
 * checks how openCategory and openCharacter treat an open container.
 */
package com.example.serveconomyvisual;

import static com.example.serveconomyvisual.Play.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Game;

/** E39: VisualApi and WorkspaceApi called the way another mod calls them. */
class PublicApiTest {
    /**
     * A fresh directory for each test; startSeen and Game.start use it as the game directory, so
     * config/serveconomy_visual-client.toml is written under it.
     */
    @TempDir Path dir;

    /** Pixels of the allied mark colour inside a rectangle {x, y, side}. */
    static int markPixels(BufferedImage img, int[] r) {
        int n = 0;
        // r[0] and r[1] are the top-left corner and r[2] the side, so {10, 20, 5} scans x 10..14
        // and y 20..24; only exact ARGB matches are counted.
        for (int y = r[1]; y < r[1] + r[2]; y++)
            for (int x = r[0]; x < r[0] + r[2]; x++) if (img.getRGB(x, y) == 0xFF4FC3F7) n++;
        return n;
    }

    static int balanceX() {
        // Returns the x of the first text reading exactly "12.34 $", which is how the received
        // balance of 1234 with currency "$" is drawn; orElseThrow fails the test if no balance is
        // drawn.
        return Game.render().texts().stream().filter(t -> t.text().equals("12.34 $")).findFirst().orElseThrow().x();
    }

    @Test void visualApiChangesTheHudAndSavesTheConfig() throws Exception {
        Path cfg = dir.resolve("config/serveconomy_visual-client.toml");
        // The start config sets light = true, which VisualApi.light() must read back.
        startSeen(dir, "light = true\n");
        Minecraft.getInstance().player.setPos(100, 64, 0);
        // Gives the HUD a balance to draw; 40 ticks then pass before any frame is read.
        Game.receive(new Net.Profile(1234, 0, "", "", 0, new EconomyRows.Currency("$", 1)));
        Game.tick(40);
        assertTrue(VisualApi.light());
        // mapRect returns the minimap square {x, y, side} for an 854×480 gui size; an x past 427,
        // half the width, means the map sits on the right.
        int[] right = VisualApi.mapRect(854, 480);
        assertTrue(right[0] > 427, "right edge by default");
        int iconX = balanceX();
        // The well-formed "radar|..." entry must still draw mark pixels while the malformed
        // "broken|x" entry sits in the same list under the key othermod.
        VisualApi.setMapMarks("othermod", List.of("radar|120|0|1", "broken|x"));
        assertTrue(markPixels(Game.render().image(), right) > 0, "mark drawn on the minimap");

        VisualApi.setMapRight(false);
        VisualApi.setHideBalanceIcon(true);
        // Mode 5 reads back as mapMode() 2, so a mode above the top one is held at 2.
        VisualApi.setMapMode(5);
        VisualApi.setMapScale(1.5);
        assertEquals(2, VisualApi.mapMode());
        int[] left = VisualApi.mapRect(854, 480);
        // Moving left puts x under 100, and scale 1.5 makes the side larger than the default
        // square.
        assertTrue(left[0] < 100 && left[2] > right[2], "left edge, larger: " + left[0] + "," + left[2]);
        BufferedImage img = Game.render().image();
        assertTrue(markPixels(img, left) > 0);
        assertEquals(0, markPixels(img, right));
        // With the balance icon hidden, the balance text is drawn further left than before.
        assertTrue(balanceX() < iconX, "balance moves into the icon's place");
        // Passing null for the othermod key removes its marks, so the left square then has no mark
        // pixels.
        VisualApi.setMapMarks("othermod", null);
        assertEquals(0, markPixels(Game.render().image(), left));
        // A negative mode turns the minimap off; mapRect answers null instead of a square, and the
        // save writes mapMode = 0.
        VisualApi.setMapMode(-1);
        assertNull(VisualApi.mapRect(854, 480));

        VisualApi.saveConfig();
        String saved = Files.readString(cfg);
        assertTrue(saved.contains("mapRight = false") && saved.contains("hideBalanceIcon = true")
                && saved.contains("mapScale = 1.5") && saved.contains("mapMode = 0"), saved);
        // Starting again from the same directory reloads the saved file, so these values must come
        // from disk.
        Game.start(dir);
        assertFalse(VisualApi.mapRight());
        assertTrue(VisualApi.hideBalanceIcon());
    }

    /** Another mod's screen painting the shared chrome and passing clicks to it. */
    static final class OtherScreen extends Screen {
        /**
         * Handle from WorkspaceApi.create; the screen never looks inside it and only passes it
         * back to render and click.
         */
        final Object chrome;
        final List<Integer> picked = new java.util.ArrayList<>();
        OtherScreen() {
            super(Component.literal("Склад"));
            // picked::add is the callback, so each category the chrome reports is appended as its
            // index.
            chrome = WorkspaceApi.create(picked::add);
        }
        @Override public void render(GuiGraphics g, int mx, int my, float pt) {
            // Draws the shared chrome across the full screen width from the top-left with the
            // title "Склад", mouse position passed through.
            WorkspaceApi.render(chrome, g, font, 0, 0, width, "Склад", mx, my, 1);
        }
        /**
         * Returns what the chrome reports for the click, so the screen claims only the clicks the
         * chrome handles.
         */
        @Override public boolean mouseClicked(double x, double y, int b) { return WorkspaceApi.click(chrome, x, y, b); }
    }

    @Test void workspaceApiChromeAndNavigation() {
        Game.start(dir);
        Game.join("Player", "localhost");
        OtherScreen s = new OtherScreen();
        Minecraft.getInstance().setScreen(s);
        Game.Frame f = Game.render();
        assertTrue(f.has("TRI-NATION") && f.has("ГОСУДАРСТВО") && f.has("СИСТЕМА") && f.has("Склад"), f.text());
        clickOn("ВОЙНА", 0);
        clickOn("TRI-NATION", 0);
        // A click at 300, 300 reports nothing, so picked holds just ВОЙНА as 3 and TRI-NATION as
        // 0.
        Game.click(300, 300, 0);
        assertEquals(List.of(3, 0), s.picked);

        // With a container open, openCategory(2) must send one ContainerClosed packet and then
        // show the hub.
        Game.openContainer("Сундук", List.of(new ItemStack(net.minecraft.world.item.Items.ARROW)));
        WorkspaceApi.openCategory(2);
        assertEquals(1, Game.sent(ClientPacketListener.ContainerClosed.class).size());
        assertInstanceOf(HubScreen.class, Minecraft.getInstance().screen);
        Game.openContainer("Сундук", List.of());
        // openCharacter from another container closes it too, raising the count to 2, and shows
        // the inventory screen.
        WorkspaceApi.openCharacter();
        assertEquals(2, Game.sent(ClientPacketListener.ContainerClosed.class).size());
        assertInstanceOf(InventoryScreen.class, Minecraft.getInstance().screen);
        // Called again while the inventory is already shown, it sends no further close packet.
        WorkspaceApi.openCharacter();
        assertEquals(2, Game.sent(ClientPacketListener.ContainerClosed.class).size(), "the inventory menu is not closed");
    }
}
