/*
 * Shows a paged tutorial card on top of one screen at a time and stores which tutorials the player
 * has already finished. The static fields are shared by all methods: show and start set the active
 * screen, its id and the page. The render event draws the card for that screen and records where
 * its buttons are. The mouse and key events check against those button positions to move to the
 * next page or close the card. Finished ids are kept in a comma-joined preference, which seen,
 * markSeen and reset read and write.
 */
package com.example.serveconomyvisual;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ScreenEvent;
import org.lwjgl.glfw.GLFW;

/**
 * Contextual tutorials. Each call to Tutorials.show registers a tutorial for a screen and
 * opens it if it has not been marked as seen yet. F1 re-opens the tutorial for the current
 * screen. The tutorial card is drawn near the bottom of the canvas.
 */
public final class Tutorials {
    private Tutorials() {
    }

    /**
     * Maps each tutorial id to its pages in order; show ignores any id not in this map, and step
     * is an index into the list.
     */
    private static final Map<String, List<String>> DEFS = new LinkedHashMap<>();

    static {
        DEFS.put("hub", List.of(
                "Это главное меню TRI-NATION. Категории сверху открывают государство, экономику, военные и системные разделы. Карточки по центру — доступные действия.",
                "Ctrl+K открывает быстрый поиск: разделы, города, метки, настройки. Tab в поиске добавляет пункт в избранное.",
                "Значок солнца/луны в шапке переключает тему. Акцент и размер текста — в настройках интерфейса (Ctrl+K)."));
        DEFS.put("map", List.of(
                "Тактическая карта. Колесо мыши — масштаб, перетаскивание левой кнопкой — сдвиг, C — к своей позиции.",
                "Режимы сверху: Обзор, Территория (правитель рисует клетки за деньги казны), Город, Метка, Цель.",
                "Слои включают рельеф, сетку, территории, города, метки, игроков и радар. Границы стран обведены цветом страны.",
                "Рельеф приходит с сервера по мере исследования мира: тёмные участки ещё никем не разведаны."));
        DEFS.put("notifs", List.of(
                "Центр уведомлений копирует события сессии. Фильтры: все, непрочитанные, тревоги. Клик по строке отмечает прочитанным.",
                "Вкладка «Мои дела» показывает активные задачи; клик по делу открывает нужный раздел."));
        DEFS.put("palette", List.of(
                "Поиск по всему интерфейсу. Печатайте название, стрелки выбирают, Enter открывает, Tab добавляет в избранное.",
                "Здесь же быстрые настройки: тема, акцент, размер текста HUD, прозрачность панелей."));
        DEFS.put("ui3", List.of(
                "Настройки интерфейса: громкость, режим и редактор HUD, баннер ракетной опасности, метки на карте.",
                "Ниже — темы оформления: тёмная, светлая, контрастная; пресеты акцента и размер текста HUD. Всё сохраняется на этом компьютере."));
        DEFS.put("roles", List.of(
                "Слева роли страны, справа права выбранной роли. Менять и создавать роли может только правитель.",
                "Пресеты прав ускоряют настройку. Удаляя роль, вы делаете её носителей гражданами."));
    }

    /**
     * Weak keys let a closed screen be collected without removing it by hand; the entry stays
     * after the tutorial ends so F1 can replay it.
     */
    private static final Map<Screen, String> OWNERS = new WeakHashMap<>();
    /**
     * A null value means no card is open; activeId and step are only meaningful while this is set.
     */
    private static Screen active;
    private static String activeId = "";
    private static int step;
    /**
     * Button rectangles as {x, y, width, height} in the coordinates draw used. Each draw replaces
     * them, so clicks are tested against the last frame. They start with zero width, so in never
     * matches them before the first draw.
     */
    private static int[] bNext = new int[4];
    private static int[] bSkip = new int[4];
    private static int[] bNever = new int[4];

    /**
     * An empty preference gives an empty set; the LinkedHashSet keeps the stored order and drops
     * duplicate ids.
     */
    private static Set<String> seen() {
        String s = Palette.pref("tuts_seen", "");
        return s.isEmpty() ? new LinkedHashSet<>() : new LinkedHashSet<>(Arrays.asList(s.split(",")));
    }

    /**
     * Reads, adds and writes back the whole list, so marking an id twice leaves the stored string
     * unchanged.
     */
    private static void markSeen(String id) {
        Set<String> s = seen();
        s.add(id);
        Palette.setPref("tuts_seen", String.join(",", s));
    }

    /**
     * Clearing the list makes every tutorial open again on its next show call.
     */
    static void reset() {
        Palette.setPref("tuts_seen", "");
    }

    /** Registers the tutorial for a screen and starts it if it has not been seen yet. */
    static void show(Screen owner, String id) {
        if (owner == null || !DEFS.containsKey(id)) {
            return;
        }
        OWNERS.put(owner, id);
        // Skipping the screen that is already showing its card keeps a repeated show call from
        // jumping back to page one.
        if (active != owner && !seen().contains(id)) {
            start(owner, id);
        }
    }

    /**
     * Does not check the seen list, so F1 can replay a finished tutorial; a new start replaces any
     * card that is open.
     */
    private static void start(Screen screen, String id) {
        active = screen;
        activeId = id;
        step = 0;
    }

    private static void finish(boolean remember) {
        List<String> pages = DEFS.get(activeId);
        // Leaving from the last page counts as finished even without remember. Example: with 3
        // pages, Skip on step 2 gives 2 >= 2 and marks the id, while Skip on step 0 does not.
        if (remember || step >= pages.size() - 1) {
            markSeen(activeId);
        }
        active = null;
        activeId = "";
    }

    private static void next() {
        List<String> pages = DEFS.get(activeId);
        // On the last page the advance button reads Готово and finishes the tutorial instead of
        // going past the end of the list.
        if (step >= pages.size() - 1) {
            finish(true);
        } else {
            step++;
        }
    }

    private static boolean in(int[] r, double mx, double my) {
        // Right and bottom edges are excluded, so a point on the far edge is outside.
        return mx >= r[0] && mx < r[0] + r[2] && my >= r[1] && my < r[1] + r[3];
    }

    @EventBusSubscriber(modid = "serveconomy_visual", bus = EventBusSubscriber.Bus.GAME,
            value = Dist.CLIENT)
    public static final class Events {
        @SubscribeEvent
        public static void render(ScreenEvent.Render.Post event) {
            if (active == null || event.getScreen() != active) {
                return;
            }
            // On a FittedScreen the card is drawn in canvas space with the mouse converted to it;
            // finally makes sure endCanvas runs even if draw throws.
            if (active instanceof FittedScreen fitted) {
                fitted.viewport();
                fitted.beginCanvas(event.getGuiGraphics());
                try {
                    draw(event.getGuiGraphics(), active,
                            (int) fitted.canvasX(event.getMouseX()), (int) fitted.canvasY(event.getMouseY()));
                } finally {
                    fitted.endCanvas(event.getGuiGraphics());
                }
            } else {
                draw(event.getGuiGraphics(), active, event.getMouseX(), event.getMouseY());
            }
        }

        @SubscribeEvent(priority = EventPriority.HIGHEST)
        public static void click(ScreenEvent.MouseButtonPressed.Pre event) {
            if (active == null || event.getScreen() != active) {
                return;
            }
            // Every button press on the screen is cancelled while the card is open, right clicks
            // included, so the screen below never gets the click; HIGHEST priority makes this run
            // before other handlers.
            event.setCanceled(true);
            if (event.getButton() != 0) {
                return;
            }
            double mx = event.getMouseX();
            double my = event.getMouseY();
            // Converts the click to the same canvas coordinates draw used for the rectangles, or
            // the hit tests would be offset.
            if (active instanceof FittedScreen fitted) {
                mx = fitted.canvasX(mx);
                my = fitted.canvasY(my);
            }
            if (in(bNext, mx, my)) {
                next();
            } else if (in(bSkip, mx, my)) {
                finish(false);
            } else if (in(bNever, mx, my)) {
                finish(true);
            }
        }

        @SubscribeEvent(priority = EventPriority.HIGHEST)
        public static void key(ScreenEvent.KeyPressed.Pre event) {
            Screen screen = event.getScreen();
            // While the card is open every key is consumed. Escape skips without remembering
            // unless on the last page, and Enter, keypad Enter, Space and Right arrow go forward.
            if (active != null && screen == active) {
                int key = event.getKeyCode();
                if (key == GLFW.GLFW_KEY_ESCAPE) {
                    finish(false);
                } else if (key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_KP_ENTER
                        || key == GLFW.GLFW_KEY_SPACE || key == GLFW.GLFW_KEY_RIGHT) {
                    next();
                }
                event.setCanceled(true);
            } else if (event.getKeyCode() == GLFW.GLFW_KEY_F1 && OWNERS.containsKey(screen)) {
                start(screen, OWNERS.get(screen));
                event.setCanceled(true);
            }
        }

        @SubscribeEvent
        public static void closing(ScreenEvent.Closing event) {
            // Closing the screen drops the card without marking it seen, so it opens again the
            // next time show is called.
            if (event.getScreen() == active) {
                active = null;
                activeId = "";
            }
        }
    }

    private static void draw(GuiGraphics g, Screen owner, int mx, int my) {
        Font font = Minecraft.getInstance().font;
        List<String> pages = DEFS.get(activeId);
        // An unknown id closes the card instead of failing on the page lookup.
        if (pages == null) {
            active = null;
            return;
        }
        // Keeps step inside the page list before it is used as an index.
        step = Math.min(step, pages.size() - 1);
        g.pose().pushPose();
        // The z offset puts the dimming and the card above what the screen already drew.
        g.pose().translate(0, 0, 400);
        // Dim the already rendered screen behind the tutorial card.
        g.fill(0, 0, owner.width, owner.height, 0x66000000);

        // Width is at most 300 and leaves 8 pixels on each side on narrow screens; text wraps at w
        // - 20 to leave 10 pixels of padding on each side.
        int w = Math.min(300, owner.width - 16);
        List<FormattedCharSequence> lines = font.split(Component.literal(pages.get(step)), w - 20);
        // Header area 26, 10 per text line, gap 8, button row 18, bottom 6; two lines give 26 + 20
        // + 8 + 18 + 6 = 78.
        int h = 26 + lines.size() * 10 + 8 + 18 + 6;
        int x = (owner.width - w) / 2;
        // Place the card near the bottom edge of the screen.
        int y = owner.height - h - 14;
        UiKit.panel(g, x, y, w, h, 0x26C6DA, 1.0F);
        UiKit.header(g, font, x, y, w, 18, 0x26C6DA, "Подсказка " + (step + 1) + " из " + pages.size());
        for (int i = 0; i < lines.size(); i++) {
            g.drawString(font, lines.get(i), x + 10, y + 26 + i * 10, Pal.text(), false);
        }
        // The 16-pixel buttons sit 22 pixels above the card's bottom edge, inside the 18 + 6
        // reserved for them.
        int by = y + h - 22;
        String close = "Пропустить";
        String never = "Не показывать";
        String advance = step >= pages.size() - 1 ? "Готово" : "Далее";
        // The advance button is at least 70 wide, so the next button does not change size when its
        // label switches to Готово.
        int aw = Math.max(70, font.width(advance) + 16);
        int cw = font.width(close) + 16;
        int nw = font.width(never) + 16;
        // Next is placed against the right padding and Skip 4 pixels to its left, while Never sits
        // at the left padding. With x = 0, w = 300 and aw = 70, Next starts at 220.
        bNext = new int[]{x + w - 10 - aw, by, aw, 16};
        bSkip = new int[]{bNext[0] - 4 - cw, by, cw, 16};
        bNever = new int[]{x + 10, by, nw, 16};
        UiKit.button(g, font, bNext[0], by, aw, 16, advance, 0x26C6DA, in(bNext, mx, my), false, true, true);
        UiKit.button(g, font, bSkip[0], by, cw, 16, close, 0x7986CB, in(bSkip, mx, my), false, true, false);
        UiKit.button(g, font, bNever[0], by, nw, 16, never, 0x8D6E63, in(bNever, mx, my), false, true, false);
        g.pose().popPose();
    }
}
