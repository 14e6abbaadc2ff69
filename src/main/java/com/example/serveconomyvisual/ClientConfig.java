/*
 * Declares the mod's main client options (HUD, minimap, sound, animations) in one ModConfigSpec,
 * built once in the static initializer; VisualMod registers it as the default client config file.
 * Every getter catches the IllegalStateException that the values throw when read before the config
 * is loaded, and returns the same default the spec declares. Setters clamp to the spec range and
 * only change the value in memory; save writes the file. Writes and saves swallow runtime
 * failures, so callers never have to handle config errors.
 */
package com.example.serveconomyvisual;

import net.minecraft.util.Mth;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Клиентские настройки: HUD, миникарта, звук и анимации.
 */
final class ClientConfig {

    /** Анимации интерфейса (появление окон, частицы). */
    private static final ModConfigSpec.BooleanValue ANIMATIONS;
    /** Режим миникарты: 0 — выкл, 1 — обычная, 2 — подробная. */
    private static final ModConfigSpec.IntValue MAP_MODE;
    /** Размер миникарты относительно автоматического. */
    private static final ModConfigSpec.DoubleValue MAP_SCALE;
    /** Миникарта у правого края экрана. */
    private static final ModConfigSpec.BooleanValue MAP_RIGHT;
    /** Блоков на пиксель миникарты; MapKeys пишет сюда ступени шкалы напрямую. */
    static final ModConfigSpec.IntValue MAP_ZOOM;
    /** Компактная карточка профиля. */
    private static final ModConfigSpec.BooleanValue HUD_COMPACT;
    /** Масштаб карточки профиля. */
    private static final ModConfigSpec.DoubleValue HUD_SCALE;
    /** Позиция карточки в долях 0..1000 свободного места; -1 — место по умолчанию. */
    private static final ModConfigSpec.IntValue HUD_POS_X;
    private static final ModConfigSpec.IntValue HUD_POS_Y;
    /** Скрыть значок слитка на карточке. */
    private static final ModConfigSpec.BooleanValue HIDE_BALANCE_ICON;
    /** Метки радара на миникарте. */
    private static final ModConfigSpec.BooleanValue MAP_MARKS;
    /** Баннер ракетной опасности. */
    private static final ModConfigSpec.BooleanValue BAL_BANNER;
    /** Общая громкость и громкости групп звуков. */
    private static final ModConfigSpec.DoubleValue VOLUME;
    private static final ModConfigSpec.DoubleValue VOL_MENU;
    private static final ModConfigSpec.DoubleValue VOL_ALERT;
    private static final ModConfigSpec.DoubleValue VOL_MIL;
    /** Звуки интерфейса вообще. */
    private static final ModConfigSpec.BooleanValue SOUNDS;
    /** Светлая тема, пока тема не выбрана в палитре. */
    private static final ModConfigSpec.BooleanValue LIGHT;
    /** Последняя вкладка окна доходов: 0 — пирог, 1 — живой график. */
    private static final ModConfigSpec.IntValue INCOME_TAB;

    static final ModConfigSpec SPEC;

    static {
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();
        // The fallback values in the getters below must stay equal to the defaults declared here.
        ANIMATIONS = b.translation("serveconomy_visual.configuration.animations")
                .comment("Анимации интерфейса: появление окон, частицы")
                .define("animations", true);
        MAP_MODE = b.translation("serveconomy_visual.configuration.mapMode")
                .comment("Миникарта: 0 = выключена, 1 = обычная, 2 = подробная")
                .defineInRange("mapMode", 1, 0, 2);
        MAP_SCALE = b.translation("serveconomy_visual.configuration.mapScale")
                .comment("Размер миникарты (0.5 .. 2.0)")
                .defineInRange("mapScale", 1.0D, 0.5D, 2.0D);
        MAP_RIGHT = b.translation("serveconomy_visual.configuration.mapRight")
                .comment("Миникарта у правого края экрана")
                .define("mapRight", true);
        MAP_ZOOM = b.translation("serveconomy_visual.configuration.mapZoom")
                .comment("Масштаб миникарты, блоков на пиксель (1 .. 32)")
                .defineInRange("mapZoom", 2, 1, 32);
        HUD_COMPACT = b.translation("serveconomy_visual.configuration.hudCompact")
                .comment("Компактная карточка профиля")
                .define("hudCompact", false);
        HUD_SCALE = b.translation("serveconomy_visual.configuration.hudScale")
                .comment("Масштаб карточки профиля (0.6 .. 1.6)")
                .defineInRange("hudScale", 1.0D, 0.6D, 1.6D);
        HUD_POS_X = b.translation("serveconomy_visual.configuration.hudPosX")
                .comment("Позиция карточки по горизонтали, доли 0..1000; -1 = по умолчанию")
                .defineInRange("hudPosX", -1, -1, 1000);
        HUD_POS_Y = b.translation("serveconomy_visual.configuration.hudPosY")
                .comment("Позиция карточки по вертикали, доли 0..1000; -1 = по умолчанию")
                .defineInRange("hudPosY", -1, -1, 1000);
        HIDE_BALANCE_ICON = b.translation("serveconomy_visual.configuration.hideBalanceIcon")
                .comment("Скрыть значок слитка на карточке профиля")
                .define("hideBalanceIcon", false);
        MAP_MARKS = b.translation("serveconomy_visual.configuration.mapMarks")
                .comment("Метки радара на миникарте")
                .define("mapMarks", true);
        BAL_BANNER = b.translation("serveconomy_visual.configuration.balBanner")
                .comment("Баннер ракетной опасности вверху экрана")
                .define("balBanner", true);
        VOLUME = b.translation("serveconomy_visual.configuration.volume")
                .comment("Общая громкость звуков интерфейса (0 .. 1)")
                .defineInRange("volume", 1.0D, 0.0D, 1.0D);
        VOL_MENU = b.translation("serveconomy_visual.configuration.volMenu")
                .comment("Громкость кликов меню (0 .. 1)")
                .defineInRange("volMenu", 1.0D, 0.0D, 1.0D);
        VOL_ALERT = b.translation("serveconomy_visual.configuration.volAlert")
                .comment("Громкость оповещений и тревог (0 .. 1)")
                .defineInRange("volAlert", 1.0D, 0.0D, 1.0D);
        VOL_MIL = b.translation("serveconomy_visual.configuration.volMil")
                .comment("Громкость военных модов (0 .. 1)")
                .defineInRange("volMil", 1.0D, 0.0D, 1.0D);
        SOUNDS = b.translation("serveconomy_visual.configuration.sounds")
                .comment("Звуки интерфейса")
                .define("sounds", true);
        LIGHT = b.translation("serveconomy_visual.configuration.light")
                .comment("Светлая тема, пока тема не выбрана в палитре")
                .define("light", false);
        INCOME_TAB = b.translation("serveconomy_visual.configuration.incomeTab")
                .comment("Вкладка окна доходов: 0 = пирог, 1 = живой график")
                .defineInRange("incomeTab", 0, 0, 1);
        // build must come after every define; any value declared later would not be part of SPEC.
        SPEC = b.build();
    }

    private ClientConfig() {}

    // Shared read/write helpers: a value read before load falls back to the given default, and a
    // failed write is dropped.
    private static boolean bool(ModConfigSpec.BooleanValue v, boolean dflt) {
        try {
            return v.get();
        } catch (IllegalStateException e) {
            return dflt;
        }
    }

    private static int integer(ModConfigSpec.IntValue v, int dflt) {
        try {
            return v.get();
        } catch (IllegalStateException e) {
            return dflt;
        }
    }

    private static double real(ModConfigSpec.DoubleValue v, double dflt) {
        try {
            return v.get();
        } catch (IllegalStateException e) {
            return dflt;
        }
    }

    private static <T> void put(ModConfigSpec.ConfigValue<T> v, T value) {
        try {
            v.set(value);
        } catch (RuntimeException ignored) {
        }
    }

    /** Записывает конфиг; ошибки игнорируются. */
    static void save() {
        try {
            SPEC.save();
        } catch (RuntimeException ignored) {
        }
    }

    static boolean animations() { return bool(ANIMATIONS, true); }

    static void setAnimations(boolean v) { put(ANIMATIONS, v); }

    static int mapMode() { return integer(MAP_MODE, 1); }

    static void setMapMode(int v) { put(MAP_MODE, Mth.clamp(v, 0, 2)); }

    static double mapScale() { return real(MAP_SCALE, 1.0D); }

    static void setMapScale(double v) { put(MAP_SCALE, Mth.clamp(v, 0.5D, 2.0D)); }

    static boolean mapRight() { return bool(MAP_RIGHT, true); }

    static void setMapRight(boolean v) { put(MAP_RIGHT, v); }

    static int mapZoom() { return integer(MAP_ZOOM, 2); }

    static boolean hudCompact() { return bool(HUD_COMPACT, false); }

    static void setHudCompact(boolean v) { put(HUD_COMPACT, v); }

    static double hudScale() { return real(HUD_SCALE, 1.0D); }

    static void setHudScale(double v) { put(HUD_SCALE, Mth.clamp(v, 0.6D, 1.6D)); }

    static int hudPosX() { return integer(HUD_POS_X, -1); }

    static int hudPosY() { return integer(HUD_POS_Y, -1); }

    /** true, если карточку перетащили на своё место (обе координаты заданы). */
    static boolean hudCustomPos() { return hudPosX() >= 0 && hudPosY() >= 0; }

    /** Позиция карточки в долях 0..1000; (-1, -1) возвращает место по умолчанию. */
    static void setHudPos(int x, int y) {
        // Any negative value means "not set" and is stored as -1.
        put(HUD_POS_X, Mth.clamp(x, -1, 1000));
        put(HUD_POS_Y, Mth.clamp(y, -1, 1000));
    }

    static boolean hideBalanceIcon() { return bool(HIDE_BALANCE_ICON, false); }

    static void setHideBalanceIcon(boolean v) { put(HIDE_BALANCE_ICON, v); }

    static boolean mapMarks() { return bool(MAP_MARKS, true); }

    static void setMapMarks(boolean v) { put(MAP_MARKS, v); }

    static boolean balBanner() { return bool(BAL_BANNER, true); }

    static void setBalBanner(boolean v) { put(BAL_BANNER, v); }

    static float volume() { return (float) real(VOLUME, 1.0D); }

    static void setVolume(double v) { put(VOLUME, Mth.clamp(v, 0.0D, 1.0D)); }

    static float volMenu() { return (float) real(VOL_MENU, 1.0D); }

    static void setVolMenu(double v) { put(VOL_MENU, Mth.clamp(v, 0.0D, 1.0D)); }

    static float volAlert() { return (float) real(VOL_ALERT, 1.0D); }

    static void setVolAlert(double v) { put(VOL_ALERT, Mth.clamp(v, 0.0D, 1.0D)); }

    static float volMil() { return (float) real(VOL_MIL, 1.0D); }

    static void setVolMil(double v) { put(VOL_MIL, Mth.clamp(v, 0.0D, 1.0D)); }

    static boolean sounds() { return bool(SOUNDS, true); }

    static boolean light() { return bool(LIGHT, false); }

    static int incomeTab() { return integer(INCOME_TAB, 0); }

    static void setIncomeTab(int v) { put(INCOME_TAB, Mth.clamp(v, 0, 1)); }
}
