/*
 * Declares the minimap's client options in a ModConfigSpec, built once in the static initializer,
 * and gives each option a getter. Every getter catches the IllegalStateException that the values
 * throw when read before the config is loaded, and returns the same default the spec declares.
 * setOffsetY clamps the value before writing. Both the write and save swallow runtime failures, so
 * callers such as HudEditScreen never have to handle config errors.
 */
package com.example.serveconomyvisual;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Minimap options.
 */
final class MapConfig {

    /** Map overlay opacity. 0.3 ≈ barely visible, 1.0 = solid. */
    static final ModConfigSpec.DoubleValue OPACITY;
    /** Вертикальный сдвиг мини-карты вниз от верхнего края, GUI-пикселей. */
    static final ModConfigSpec.IntValue OFFSET_Y;
    /** Подсветка границ стран. */
    static final ModConfigSpec.BooleanValue BORDERS;
    /** Показывать других игроков (только тех, кого разрешил сервер). */
    static final ModConfigSpec.BooleanValue PLAYERS;
    /** Подпись ников рядом с точками. */
    static final ModConfigSpec.BooleanValue NAMES;
    /** Компасная строка по центру верхней кромки. */
    static final ModConfigSpec.BooleanValue COMPASS;
    /** Территории, приказы и метки тактической карты на миникарте. */
    static final ModConfigSpec.BooleanValue OVERLAY;

    static final ModConfigSpec SPEC;

    static {
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();
        // The fallback values in the getters below must stay equal to the defaults declared here.
        OPACITY = b.translation("serveconomy_visual.configuration.mapOpacity")
                .comment("Прозрачность миникарты (0.3 = почти прозрачная, 1.0 = непрозрачная)")
                .defineInRange("opacity", 0.85D, 0.3D, 1.0D);
        OFFSET_Y = b.translation("serveconomy_visual.configuration.mapOffsetY")
                .comment("Сдвиг миникарты вниз от верхнего края, GUI-пикселей")
                .defineInRange("offsetY", 0, 0, 400);
        BORDERS = b.translation("serveconomy_visual.configuration.mapBorders")
                .comment("Подсвечивать границы стран")
                .define("borders", true);
        PLAYERS = b.translation("serveconomy_visual.configuration.mapPlayers")
                .comment("Показывать других игроков (только тех, кого разрешил сервер)")
                .define("players", true);
        NAMES = b.translation("serveconomy_visual.configuration.mapNames")
                .comment("Подписывать ники игроков рядом")
                .define("names", true);
        COMPASS = b.translation("serveconomy_visual.configuration.mapCompass")
                .comment("Компас-лента сверху по центру")
                .define("compass", true);
        OVERLAY = b.translation("serveconomy_visual.configuration.mapOverlay")
                .comment("Территории, приказы и метки тактической карты на миникарте")
                .define("overlay", true);
        // build must come after every define; any value declared later would not be part of SPEC.
        SPEC = b.build();
    }

    private MapConfig() {}

    static double opacity() {
        try {
            return OPACITY.get();
        } catch (IllegalStateException e) {
            // This matches the spec default of 0.85.
            return 0.85D;
        }
    }

    static int offsetY() {
        try {
            return OFFSET_Y.get();
        } catch (IllegalStateException e) {
            return 0;
        }
    }

    /** Задаёт новый сдвиг карты, ограниченный диапазоном спеки (0..400). */
    static void setOffsetY(int v) {
        try {
            // The clamp repeats the spec range, so a set never stores an out-of-range value. A
            // drag in HudEditScreen can produce a negative offset, which becomes 0.
            OFFSET_Y.set(Math.max(0, Math.min(400, v)));
        } catch (RuntimeException ignored) {
        }
    }

    /** Записывает конфиг; ошибки игнорируются. */
    static void save() {
        try {
            // HudEditScreen.persist calls this right after ClientConfig.save, so map offset edits
            // are saved together with the HUD settings.
            SPEC.save();
        } catch (RuntimeException ignored) {
        }
    }

    static boolean borders() {
        try {
            return BORDERS.get();
        } catch (IllegalStateException e) {
            // All the boolean fallbacks are true, matching their spec defaults.
            return true;
        }
    }

    static boolean players() {
        try {
            return PLAYERS.get();
        } catch (IllegalStateException e) {
            return true;
        }
    }

    static boolean names() {
        try {
            return NAMES.get();
        } catch (IllegalStateException e) {
            return true;
        }
    }

    static boolean compass() {
        try {
            return COMPASS.get();
        } catch (IllegalStateException e) {
            return true;
        }
    }

    static boolean overlay() {
        try {
            return OVERLAY.get();
        } catch (IllegalStateException e) {
            return true;
        }
    }
}
