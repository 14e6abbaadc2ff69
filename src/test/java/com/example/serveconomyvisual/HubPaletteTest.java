/*
 * Covers the palette and the encyclopedia. Ctrl+K or the hub's search opens the palette, where
 * typing filters entries, Enter runs one and Tab makes one a favourite. Favourites, theme, accent
 * and text scale are written to config/trination_ui.properties. The encyclopedia lists items of
 * the serveeconomy namespace together with their recipes.
 */
package com.example.serveconomyvisual;

import static com.example.serveconomyvisual.Play.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;

import net.minecraft.core.HolderLookup;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Game;

/** E4 the palette and its saved preferences, E5 the encyclopedia. */
class HubPaletteTest {
    @TempDir Path dir;

    @BeforeEach void join() throws Exception { startSeen(dir); }

    @AfterEach void leave() { Game.leave(); }

    /**
     * The file is read again on each call, so assertions see what is on disk at that moment.
     */
    private Properties prefs() throws Exception {
        Properties p = new Properties();
        try (Reader r = Files.newBufferedReader(dir.resolve("config/trination_ui.properties"))) { p.load(r); }
        return p;
    }

    @Test void paletteFindsAndRunsEntriesAndKeepsFavourites() throws Exception {
        ctrlK();
        assertInstanceOf(Palette.class, screen());
        Game.type("финансы");
        Game.press(ENTER, 0);
        assertTrue(Game.render().has("Калькулятор кредита"));
        Game.press(ESC, 0);
        openHub(4);
        clickOn("Поиск", 0);
        Game.type("Паспорт");
        // Tab on the highlighted match saves it as a favourite.
        Game.press(TAB, 0);
        assertEquals("passport", prefs().getProperty("favs"));
        // Seven backspaces clear the seven letters of "Паспорт", bringing the full list back.
        for (int i = 0; i < 7; i++) Game.press(BACKSPACE, 0);
        Game.Frame f = Game.render();
        Game.Text fav = find(f, "Паспорт");
        assertEquals("★ Паспорт и разрешения", fav.text());
        // No entry above it in the same column, so the favourite is listed first.
        assertTrue(f.texts().stream().noneMatch(t -> t.x() == fav.x() && t.y() < fav.y()), "favourite first:\n" + f.text());
        Game.type("Подготовить");
        Game.press(ENTER, 0);
        // This entry sends /law and leaves the hub open.
        assertEquals(List.of("/law"), Game.sent(String.class));
        assertInstanceOf(HubScreen.class, screen());
    }

    @Test void themeAccentAndTextScaleArePersisted() throws Exception {
        openHub(0);
        // The sun/moon toggle in the hub's header, 10 px from the right edge.
        Game.click(854 - 10 - 6, 14, 0);
        assertEquals("light", prefs().getProperty("theme"));
        Game.press(ESC, 0);
        ctrlK();
        Game.type("Акцент");
        Game.press(ENTER, 0);
        ctrlK();
        Game.type("Размер текста");
        Game.press(ENTER, 0);
        Properties p = prefs();
        // One Enter on each entry moves the accent to cyan and the text scale to 1.15.
        assertEquals(List.of("light", "cyan", "1.15"),
                List.of(p.getProperty("theme"), p.getProperty("accent"), p.getProperty("tscale")));
    }

    /** A crafting recipe giving two of {@code out}. */
    public record Craft(Item out) implements Recipe<Object> {
        /**
         * The result count of 2 shows as "x2" in the encyclopedia.
         */
        @Override public ItemStack getResultItem(HolderLookup.Provider registries) { return new ItemStack(out, 2); }
        @Override public RecipeType<?> getType() { return RecipeType.CRAFTING; }
    }

    @Test void encyclopediaListsModItemsAndTheirRecipes() {
        Item ration = Items.registerItem("serveeconomy:ration", new Item(new Item.Properties()));
        Game.level().getRecipeManager().add(new RecipeHolder<>(ResourceLocation.fromNamespaceAndPath("serveeconomy", "ration"), new Craft(ration)));
        openHub(0);
        clickOn("Как играть", 0);
        Game.Frame f = Game.render();
        // Only the registered serveeconomy item is counted; vanilla items such as gold_nugget are
        // not listed.
        assertTrue(f.has("предметов: 1") && !f.has("gold_nugget"), f.text());
        clickOn("ration", 0);
        assertTrue(Game.render().has("Рецепт (crafting) → x2"));
    }
}
