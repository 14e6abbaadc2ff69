/*
 * Static facade that other mods call to read and change this mod's display settings and to supply
 * map marks. Every method delegates to ClientConfig, MapLayout or MapMarks, and setters only clamp
 * values where shown.
 */
package com.example.serveconomyvisual;

import java.util.ArrayList;
import java.util.List;

/**
 * Public integration surface for other mods.
 *
 * Use:
 * <pre>
 *   if (net.neoforged.fml.ModList.get().isLoaded("serveconomy_visual")) {
 *       com.example.serveconomyvisual.VisualApi.setMapMode(1);
 *   }
 * </pre>
 */
public final class VisualApi {
    private VisualApi() {
    }

    public static boolean light() {
        return ClientConfig.light();
    }

    /** Minimap mode, clamped to 0..2 when set. */
    public static int mapMode() {
        return ClientConfig.mapMode();
    }

    public static void setMapMode(int mode) {
        // Out-of-range modes are clamped, so 5 becomes 2 and -1 becomes 0.
        ClientConfig.setMapMode(Math.max(0, Math.min(2, mode)));
    }

    public static double mapScale() {
        return ClientConfig.mapScale();
    }

    public static void setMapScale(double scale) {
        // Passed through here without any clamping.
        ClientConfig.setMapScale(scale);
    }

    /** Whether the map sits on the right edge. */
    public static boolean mapRight() {
        return ClientConfig.mapRight();
    }

    public static void setMapRight(boolean right) {
        ClientConfig.setMapRight(right);
    }

    /** Flush the player config to disk (after batching several setters). */
    public static void saveConfig() {
        ClientConfig.save();
    }

    public static boolean hideBalanceIcon() {
        return ClientConfig.hideBalanceIcon();
    }

    public static void setHideBalanceIcon(boolean hide) {
        ClientConfig.setHideBalanceIcon(hide);
    }

    /**
     * The minimap square in GUI pixels as {@code {x, y, side}}, or null when the
     * map has no size.
     */
    public static int[] mapRect(int screenW, int screenH) {
        int side = MapLayout.size(screenW, screenH, ClientConfig.mapMode(), ClientConfig.mapScale());
        if (side <= 0) {
            return null;
        }
        // x depends on the side and on which edge the map uses, while y takes no input from the
        // screen size.
        return new int[]{MapLayout.x(screenW, side, ClientConfig.mapRight()), MapLayout.y(), side};
    }

    /** Replace the map marks for one key from {@code id|x|z|flag} lines; malformed lines are skipped. */
    public static void setMapMarks(String dimension, List<String> lines) {
        // Each line is split on '|': the first field is the id and the next two are parsed as
        // doubles, and a fourth field of exactly "1" sets the flag. Example: "a|10.5|-20|1". A
        // missing field or bad number throws, and only that line is dropped. A null list stores an
        // empty list for the key.
        List<MapMarks.Mark> marks = new ArrayList<>();
        if (lines != null) {
            for (String line : lines) {
                try {
                    String[] p = line.split("\\|");
                    marks.add(new MapMarks.Mark(p[0], Double.parseDouble(p[1]), Double.parseDouble(p[2]),
                            p.length > 3 && "1".equals(p[3]), true));
                } catch (RuntimeException ignored) {
                }
            }
        }
        MapMarks.set(dimension, marks);
    }
}
