/*
 * Drives the client through the minimap, compass and grid-square jobs: each test joins with
 * tutorials seen, feeds payloads and level changes through Game, ticks, then renders a frame and
 * checks pixels or drawn texts. Pixel positions follow the header's zoom-2 mapping around a player
 * at 0, 0. Teardown leaves and ticks once so marks, borders and dots from one test do not reach
 * the next.
 */
package com.example.serveconomyvisual;

import static com.example.serveconomyvisual.Play.*;
import static org.junit.jupiter.api.Assertions.*;
import static org.lwjgl.glfw.GLFW.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.MapColor;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Game;

/**
 * E16 minimap, E17 compass, E18 hidden coordinates. At 854x480 the standard minimap is 115 px at
 * (733, 6); at zoom 2 block (x, z) lies at pixel (790 + x/2, 63 + z/2) while the player is at 0, 0.
 */
class MiniMapJobsTest {
    static final String OW = "minecraft:overworld";
    static final BlockState GRASS = new BlockState(ResourceLocation.withDefaultNamespace("grass_block"), new MapColor(1, 0x7FB238));
    /**
     * Registered once when the class loads; radar() places block entities of this type, which the
     * map draws in radar grey.
     */
    static final BlockEntityType<BlockEntity> RADAR = Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE,
            "serveradar:radar_station", new BlockEntityType<>());
    static final EntityType<Entity> TURRET = Registry.register(BuiltInRegistries.ENTITY_TYPE,
            "serveradar:aa_turret", new EntityType<>());
    @TempDir Path dir;

    @BeforeEach void join() throws Exception {
        startSeen(dir);
    }

    /** Leaving ends the session state (marks, borders, dots); a tick without a level wipes the map. */
    @AfterEach void leave() {
        Game.leave();
        Game.tick(1);
    }

    /**
     * Compares the text and the full ARGB colour, so callers pass alpha too, as in 0xFFFF0000 for
     * the red town.
     */
    static boolean drawn(Game.Frame f, String text, int color) {
        return f.texts().stream().anyMatch(t -> t.text().equals(text) && t.color() == color);
    }

    /** The place line under the minimap. */
    static String place() {
        // Row 125 lies just below the 115 px map that starts at y 6; with nothing on that row the
        // result is an empty string, not a failure.
        return Game.render().texts().stream().filter(t -> t.y() == 125).map(Game.Text::text).findFirst().orElse("");
    }

    static void radar(int x, int z) {
        Game.level().setBlockEntity(new BlockEntity(RADAR, new BlockPos(x, 64, z), GRASS) {});
    }

    static Net.Borders towns(EconomyRows.Border... b) {
        return new Net.Borders(List.of(b));
    }

    @Test void minimapShowsTerrainBordersOverlayPlayersAndRadars() {
        // Grass covers blocks 16..31 on both axes, so block (22, 22) has scanned terrain while
        // (-40, 74) has none.
        for (int x = 16; x < 32; x++) for (int z = 16; z < 32; z++) Game.level().setBlock(new BlockPos(x, 64, z), GRASS);
        radar(-30, 20);
        Game.receive(towns(new EconomyRows.Border("tv", "Тверь", 0xFF0000, OW, 0, 0, 20)));
        Game.receive(new MapSnapshot.Data(OW, List.of(new MapSnapshot.Order("o1", "SCOUT", -40, -40, 20, "",
                System.currentTimeMillis() + 600_000, "Boss", 0, false, false)), null));
        // Alex stands at block (20, 30) with relation 2, the highest value the dot codec accepts.
        Game.receive(new MapNet.Players(List.of(new MapNet.PlayerDot(7, "Alex", 20, 30, 2))));
        Game.tick(1);
        Game.Frame f = Game.render();
        int grass = rgb(f, 801, 74);                        // block (22, 22)
        // Grass colour 0x7FB238 has green 178 and blue 56, so green must exceed 100 and twice the
        // blue.
        assertTrue((grass >> 8 & 0xFF) > 100 && (grass >> 8 & 0xFF) > 2 * (grass & 0xFF), Integer.toHexString(grass));
        int bare = rgb(f, 770, 100);                        // block (-40, 74): nothing scanned
        assertTrue((bare >> 8 & 0xFF) < 40, Integer.toHexString(bare));
        // Block (0, 20) maps to (790 + 0, 63 + 10) = (790, 73), right on the red ring of radius
        // 20.
        int edge = rgb(f, 790, 73);                         // the town circle r=20 at block (0, 20)
        assertTrue((edge >> 16) > 2 * (edge >> 8 & 0xFF), Integer.toHexString(edge));
        // Block (-30, 20) maps to (790 - 15, 63 + 10) = (775, 73).
        assertEquals(0xB0BEC5, rgb(f, 775, 73));            // radar at block (-30, 20)
        assertTrue(drawn(f, "Тверь", 0xFFFF0000));
        assertTrue(drawn(f, "SCOUT", 0xFFB388FF));
        assertTrue(drawn(f, "Alex", 0xFFFF7043));
        assertTrue(f.has("0, 0"));
    }

    @Test void keyKCyclesTheModeAndZoomKeysOrCtrlWheelStepTheLadder() throws Exception {
        startSeen(dir, "mapZoom = 5\n");
        // In standard mode the N sits at x 788, two pixels left of the 115 px map's centre column
        // 733 + 57 = 790.
        assertTrue(Game.render().texts().contains(new Game.Text("N", 788, 9, 0xFFB0BEC5)));
        Game.press(GLFW_KEY_K, 0);
        Game.tick(1);
        assertTrue(Game.render().texts().contains(new Game.Text("N", 750, 9, 0xFFB0BEC5)));   // detailed: 192 px
        Game.press(GLFW_KEY_K, 0);
        Game.tick(1);
        // A third K press turns the map off, so the compass letter is gone.
        assertFalse(Game.render().has("N"));
        Game.press(GLFW_KEY_MINUS, 0);                      // map off: the press is dropped
        Game.tick(1);
        Game.press(GLFW_KEY_K, 0);
        Game.tick(1);
        Game.press(GLFW_KEY_MINUS, 0);
        Game.tick(1);
        assertTrue(Game.render().has("Масштаб 1:6"));       // 5 is off the ladder: from 4 one step out
        Game.scroll(400, 300, 1);                           // no Ctrl: the hotbar scrolls
        Game.hold(GLFW_KEY_LEFT_CONTROL, true);
        // Ctrl with one wheel notch steps one rung in, from 1:6 back to 1:4, and the value is
        // written to the client config.
        Game.scroll(400, 300, 1);
        Game.hold(GLFW_KEY_LEFT_CONTROL, false);
        assertTrue(Game.render().has("Масштаб 1:4"));
        assertTrue(Files.readString(dir.resolve("config/serveconomy_visual-client.toml")).contains("mapZoom = 4"));
    }

    @Test void thePlaceLineNamesTheTerritoryElseNearBordersElseTheTown() {
        Game.receive(towns(new EconomyRows.Border("tv", "Тверь", 0xFF0000, OW, 0, 0, 20),
                new EconomyRows.Border("ks", "Кашин", 0x00FF00, OW, 0, 43, 20)));
        assertEquals("Тверь", place());
        Minecraft.getInstance().player.setPos(0, 64, 24);   // 4 blocks out of Тверь, 1 into Кашин
        // Within reach of both circle edges the line names both towns, even though the player is
        // inside Кашин.
        assertEquals("Граница: Тверь | Кашин", place());
        Minecraft.getInstance().player.setPos(0, 64, 200);
        assertEquals("Ничейная земля", place());
        // A territory keyed (0, 6) arrives while the player is still at z 200 and outranks the
        // no-man's-land fallback.
        Game.receive(new MapSnapshot.Data(OW, List.of(new MapSnapshot.Info(32, false, "", 0, 0, 0, 0, 0),
                new MapSnapshot.Territory("ru", 0xCC3333, "Руритания", List.of(TMap.key(0, 6)))), null));
        assertEquals("Руритания", place());
    }

    @Test void radarsAreRescannedEveryTwentyTicks() {
        Game.tick(1);
        radar(-30, 20);
        Entity turret = new Entity(TURRET, Game.level()) {};
        turret.setPos(30, 64, -20);
        Game.level().addEntity(turret);
        // After the first tick's scan, nineteen more ticks still leave the radar pixel unpainted.
        Game.tick(19);
        assertNotEquals(0xB0BEC5, rgb(Game.render(), 775, 73));
        Game.tick(1);
        Game.Frame f = Game.render();
        assertEquals(0xB0BEC5, rgb(f, 775, 73));            // radar: a square with a dot
        // Turret block (30, -20) maps to (790 + 15, 63 - 10) = (805, 53).
        assertEquals(0xB0BEC5, rgb(f, 805, 53));            // turret: the AA shape
    }

    @Test void compassFollowsTheHeadingAndHidesUnderAScreen() {
        // Yaw -90 faces east (+X), so the heading reads 90° and the east letter sits near the
        // screen centre 427.
        Minecraft.getInstance().player.setYRot(-90);
        Game.Frame f = Game.render();
        assertTrue(f.has("90°") && f.has("СВ") && f.has("ЮВ"));
        assertTrue(f.texts().stream().anyMatch(t -> t.text().equals("В") && t.x() == 424));
        // Only the two intercardinals beside east appear; north and south lie outside the band.
        assertFalse(f.texts().stream().anyMatch(t -> t.text().equals("С") || t.text().equals("Ю")));
        Game.press(GLFW_KEY_J, 0);
        Game.tick(1);
        assertFalse(Game.render().has("90°"));
    }

    @Test void hiddenCoordinatesBecomeGridSquaresAndLeaveF3() {
        Minecraft.getInstance().player.setPos(1234.7, 64, -10);
        assertTrue(Game.debugText().stream().anyMatch(l -> l.startsWith("XYZ")));
        // With reduced debug info, F3 drops to two lines and the map and compass show grid squares
        // instead of coordinates.
        Minecraft.getInstance().player.setReducedDebugInfo(true);
        assertEquals(List.of("Debug (stand-in)", "Java " + Runtime.version().feature()),
                Game.debugText());
        Game.Frame f = Game.render();
        // The labels fit 500-block squares: x 1234.7 is column 2, C; z -10 is row -1, wrapping to
        // 999; offsets 234.7 and 490 in that square fall in thirds 1 and 2, so the ninth is 2 × 3
        // + 1 + 1 = 8.
        assertTrue(f.has("Кв. C999-8"));                    // minimap
        assertTrue(f.has("180°  ·  C999-8"));               // compass
        Game.press(GLFW_KEY_J, 0);
        Game.tick(1);
        Game.move(427, 257);
        f = Game.render();
        assertTrue(f.has("Квадрат: B4-7") && f.has("Квадрат C999-8   масштаб"));
    }

    @Test void gridSquaresWrapRowsGrowToTwoLettersAndGoToFindsTheirCentre() {
        // Column -1 and row -1 print as ZZ and 999, and the corner ninth as 9.
        assertEquals("ZZ999-9", Coords.label(-0.5, -0.5));
        // x 13500 is column 27, the first after Z, so it takes two letters, AB.
        assertEquals("AB0-1", Coords.label(27 * 500, 0));
        // z 500000 is row 1000, which wraps to row 0.
        assertEquals("A0", Coords.square(0, 500_000));
        Minecraft.getInstance().player.setReducedDebugInfo(true);
        Game.press(GLFW_KEY_J, 0);
        Game.tick(1);
        Game.click(163, 65, 0);                             // go-to box
        Game.type("b4-7");
        Game.press(GLFW_KEY_ENTER, 0);
        Game.move(427, 257);
        assertTrue(Game.render().has("Квадрат B4-7"));
        Game.press(GLFW_KEY_X, 2);                          // cut: the box is empty
        Game.type("0 0");                                   // plain x z is refused while hidden
        Game.press(GLFW_KEY_ENTER, 0);
        assertTrue(Game.render().has("Квадрат B4-7"));
        Minecraft.getInstance().player.setReducedDebugInfo(false);
        Game.press(GLFW_KEY_X, 2);
        Game.type("zz999-9");                               // the square west and north of 0, 0
        Game.press(GLFW_KEY_ENTER, 0);
        // The centre of ZZ999-9 is -500 + 5/6 × 500 ≈ -83.3 on each axis, shown floored as -84.
        assertTrue(Game.render().has("X -84  Z -84"));
    }
}
