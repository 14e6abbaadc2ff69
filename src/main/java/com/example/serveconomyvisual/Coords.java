/*
 * Converts world x/z into a grid label and back, and hides raw coordinates while the local player
 * has reduced debug info. Squares are 500 blocks, named by column letters and a row number, with
 * an optional keypad digit 1–9 for a third-by-third cell. show and the debug-overlay hook both
 * check hidden(), so they switch together. parse reads a label and returns the centre of the
 * square or cell it names.
 */
package com.example.serveconomyvisual;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.CustomizeGuiOverlayEvent;

public final class Coords {
    private Coords() {
    }

    public static final int SQUARE = 500;
    /**
     * Matches lines that start with a coordinate keyword, or that contain three numbers split by
     * slashes or commas, such as "12.5 / 64 / -30".
     */
    private static final Pattern XYZ = Pattern.compile(
            "(?i)^\\s*(xyz|block\\b|chunk\\b|section|x:|y:|z:)|-?\\d+(\\.\\d+)?\\s*[/,]\\s*-?\\d+(\\.\\d+)?\\s*[/,]\\s*-?\\d+");
    /**
     * One or two letters, one to three digits and an optional "-1" to "-9", such as "ab12-5"; case
     * is ignored.
     */
    private static final Pattern KEYPAD = Pattern.compile(
            "(?i)^\\s*([a-z]{1,2})\\s*(\\d{1,3})(?:\\s*-\\s*([1-9]))?\\s*$");

    public static boolean hidden() {
        LocalPlayer player = Minecraft.getInstance().player;
        return player != null && player.isReducedDebugInfo();
    }

    private static String letters(int index) {
        // Gives 26 one-letter names, then two-letter ones: 27 gives "AB", and -1 wraps to 701,
        // giving "ZZ".
        int base = Math.floorMod(index, 26 * 27);
        if (base < 26) {
            return String.valueOf((char) ('A' + base));
        }
        return "" + (char) ('A' + base / 26 - 1) + (char) ('A' + base % 26);
    }

    public static String square(double x, double z) {
        // Example: x 1234.7 and z -10 fall in squares 2 and -1, and the row wraps to 999, giving
        // "C999".
        return letters(Math.floorDiv((int) Math.floor(x), SQUARE))
                + Math.floorMod(Math.floorDiv((int) Math.floor(z), SQUARE), 1000);
    }

    public static String label(double x, double z) {
        // Same example: lx 234 and lz 490 give cx 1 and cz 2, so cell 8 and "C999-8". Cells count
        // left to right, then downward.
        int lx = Math.floorMod((int) Math.floor(x), SQUARE);
        int lz = Math.floorMod((int) Math.floor(z), SQUARE);
        int cx = Math.min(2, lx * 3 / SQUARE);
        int cz = Math.min(2, lz * 3 / SQUARE);
        return square(x, z) + "-" + (cz * 3 + cx + 1);
    }

    public static String show(double x, double z) {
        if (hidden()) {
            return label(x, z);
        }
        return (int) Math.floor(x) + ", " + (int) Math.floor(z);
    }

    public static double[] parse(String input) {
        // Null input or text that does not match returns null.
        Matcher matcher = KEYPAD.matcher(input == null ? "" : input);
        if (!matcher.matches()) {
            return null;
        }
        String raw = matcher.group(1).toUpperCase(Locale.ROOT);
        // Undoes letters(): "AB" gives column 27.
        int column = raw.length() == 1
                ? raw.charAt(0) - 'A'
                : (raw.charAt(0) - 'A' + 1) * 26 + (raw.charAt(1) - 'A');
        int row = Integer.parseInt(matcher.group(2));
        // Labels wrap (columns at 702, rows at 1000), so the upper half of each range names the
        // squares west or north of 0: "ZZ" is column -1 and row 999 is row -1.
        if (column >= 26 * 27 / 2) column -= 26 * 27;
        if (row >= 500) row -= 1000;
        double baseX = column * (double) SQUARE;
        double baseZ = row * (double) SQUARE;
        double size = SQUARE;
        if (matcher.group(3) != null) {
            int index = Integer.parseInt(matcher.group(3)) - 1;
            size = SQUARE / 3.0;
            // For "C999-8", index 7 picks third 1 across and third 2 down, giving x 1250 and z
            // about -83.3.
            baseX += index % 3 * size + size / 2;
            baseZ += index / 3 * size + size / 2;
            return new double[]{baseX, baseZ};
        }
        return new double[]{baseX + size / 2, baseZ + size / 2};
    }

    @EventBusSubscriber(modid = "serveconomy_visual", bus = EventBusSubscriber.Bus.GAME, value = Dist.CLIENT)
    public static final class Hooks {
        @SubscribeEvent
        public static void debug(CustomizeGuiOverlayEvent.DebugText event) {
            if (!hidden()) {
                return;
            }
            // Filters both overlay columns and keeps null lines.
            event.getLeft().removeIf(line -> line != null && XYZ.matcher(line).find());
            event.getRight().removeIf(line -> line != null && XYZ.matcher(line).find());
        }
    }
}
