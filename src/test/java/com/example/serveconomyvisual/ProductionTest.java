/*
 * Registers items, a pressing recipe type and recipes in the level's recipe manager, fills
 * inventory slots, opens the production browser from the Ctrl+K palette and reads its drawn lines.
 * The two records implement Recipe: one a machine recipe with sized item inputs, fluids, duration
 * and heat, the other plain crafting. Tests check which recipes are listed, how inventory is
 * shared among inputs, and how clicking an input follows the chain to recipes that make it.
 */
package com.example.serveconomyvisual;

import static com.example.serveconomyvisual.Play.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.common.crafting.SizedIngredient;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.FluidUtil;
import net.neoforged.neoforge.fluids.crafting.FluidIngredient;
import net.neoforged.neoforge.fluids.crafting.SizedFluidIngredient;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Game;

/** E38 production browser over the level's recipe manager. */
class ProductionTest {
    @TempDir Path dir;

    /**
     * Registered once per class load and shared by both tests.
     */
    static final Item INGOT = Items.registerItem("minecraft:iron_ingot", new Item(new Item.Properties()));
    static final Item SHEET = Items.registerItem("create:iron_sheet", new Item(new Item.Properties()));
    static final Item PLATE = Items.registerItem("create:plate", new Item(new Item.Properties()));
    static final Item BUCKET = Items.registerItem("minecraft:water_bucket", new Item(new Item.Properties()));
    static final RecipeType<?> PRESSING = RecipeType.register("create:pressing");
    /**
     * A 1000 mB water stack, used both as a recipe's fluid and as a bucket's contents.
     */
    static final FluidStack WATER = new FluidStack("minecraft:water", Component.literal("Вода"), 1000);

    /** A mod recipe as Create exposes it: sized inputs, fluids, duration and heat. */
    public record Machine(RecipeType<?> type, List<SizedIngredient> getItemInputs, List<SizedFluidIngredient> getFluidIngredients,
                          ItemStack out, int getProcessingDuration, String getRequiredHeat) implements Recipe<Object> {
        /**
         * Components named like getters make the record's accessors double as getItemInputs(),
         * getProcessingDuration() and the rest.
         */
        @Override public ItemStack getResultItem(HolderLookup.Provider r) { return out; }
        @Override public RecipeType<?> getType() { return type; }
    }

    /** A plain crafting recipe. */
    public record Craft(NonNullList<Ingredient> getIngredients, ItemStack out) implements Recipe<Object> {
        /**
         * Ingredients come from the getIngredients component; the type is always crafting.
         */
        @Override public ItemStack getResultItem(HolderLookup.Provider r) { return out; }
        @Override public RecipeType<?> getType() { return RecipeType.CRAFTING; }
    }

    static void add(String id, Recipe<?> r) {
        Game.level().getRecipeManager().add(new RecipeHolder<>(ResourceLocation.tryParse(id), r));
    }

    static SizedIngredient in(int n, Item... items) {
        // n is the count the input needs, met by any mix of the listed items.
        return new SizedIngredient(Ingredient.of(items), n);
    }

    static void give(int slot, Item item, int n) {
        // Replaces the slot outright; stacks in different slots add up in the browser's counts.
        Minecraft.getInstance().player.getInventory().items.set(slot, new ItemStack(item, n));
    }

    @BeforeEach void join() throws Exception {
        startSeen(dir);
    }

    /** Ctrl+K palette, search, Enter. */
    static void openFromPalette(String entry) {
        // 257 is the GLFW Enter key; the tick lets the chosen entry open its screen.
        ctrlK();
        Game.type(entry);
        Game.press(257, 0);
        Game.tick(1);
    }

    @Test void browserListsRecipesWithInventoryAllocationAndFollowsChains() {
        // Pressing takes 2 ingots and 250 mB of water for one sheet, heated, over 100 ticks.
        add("create:pressing/iron_sheet", new Machine(PRESSING, List.of(in(2, INGOT)),
                List.of(new SizedFluidIngredient(FluidIngredient.of(WATER), 250)), new ItemStack(SHEET), 100, "HEATED"));
        // Crafting recipe for the ingot, found later as the ingot's chain.
        add("create:crafting/iron_ingot", new Craft(NonNullList.of(Ingredient.EMPTY, Ingredient.of(Items.GOLD_NUGGET)), new ItemStack(INGOT)));
        // A third recipe, in the minecraft namespace, that is not among the two listed.
        add("minecraft:stick", new Craft(NonNullList.of(Ingredient.EMPTY, Ingredient.of(Items.ARROW)), new ItemStack(Items.ARROW)));
        // The water bucket reports 1000 mB of water as its contents.
        FluidUtil.CONTENTS.put(BUCKET, List.of(WATER));
        give(0, INGOT, 1);
        give(1, BUCKET, 1);
        openFromPalette("Производство");
        assertInstanceOf(ProductionScreen.class, Minecraft.getInstance().screen);
        Game.Frame f = Game.render();
        // Two entries shown, 1–2 of 2; minecraft:stick is left out.
        assertTrue(f.has("1–2 / 2"), "industrial recipes only: " + f.text());
        // One ingot of two, so one is short; the bucket's 1000 mB covers the 250 mB need.
        assertTrue(f.has("item.minecraft.iron_ingot · 1 / 2 · не хватает 1") && f.has("Вода · 250 / 250 мБ")
                && f.has("item.create.iron_sheet ×1") && f.has("Тип обработки: create:pressing")
                && f.has("Нагрев: обычный нагрев") && f.has("Базовая длительность рецепта: 100 тиков."), f.text());
        // A second ingot in another slot; the next render counts both stacks, 2 / 2.
        give(2, INGOT, 1);
        assertTrue(Game.render().has("item.minecraft.iron_ingot · 2 / 2"));
        // Clicking an input opens its chain: the one recipe that produces the ingot.
        clickOn("item.minecraft.iron_ingot · 2 / 2", 0);
        f = Game.render();
        assertTrue(f.has("Цепочка: item.minecraft.iron_ingot") && f.has("1–1 / 1") && f.has("create:crafting/iron_ingot"), f.text());
        clickOn("Назад", 0);
        assertTrue(Game.render().has("Загруженные промышленные рецепты"));
    }

    /** Allocation is a maximum flow: a stack serves one input only, and a flexible input yields to a strict one. */
    @Test void allocationSharesStacksBetweenInputs() {
        // Recipe a takes 2 of ingot-or-nugget plus 2 ingots; recipe b takes 2 ingots twice.
        add("create:a", new Machine(PRESSING, List.of(in(2, INGOT, Items.GOLD_NUGGET), in(2, INGOT)), List.of(), new ItemStack(PLATE), 0, null));
        add("create:b", new Machine(PRESSING, List.of(in(2, INGOT), in(2, INGOT)), List.of(), new ItemStack(SHEET), 0, null));
        give(0, INGOT, 2);
        give(1, Items.GOLD_NUGGET, 2);
        openFromPalette("Производство");
        clickOn("item.create.iron_sheet", 0);
        Game.Frame f = Game.render();
        // In b both inputs want ingots, and the single stack of 2 serves the first only, leaving
        // the second 0 / 2.
        assertEquals(List.of("item.minecraft.iron_ingot · 2 / 2", "item.minecraft.iron_ingot · 0 / 2 · не хватает 2"),
                f.texts().stream().map(Game.Text::text).filter(t -> t.startsWith("item.minecraft.iron_ingot")).toList());
        // In a the nuggets go to the flexible input so the strict one keeps the ingots, and both
        // read 2 / 2.
        clickOn("item.create.plate", 0);
        f = Game.render();
        assertEquals(2, f.texts().stream().filter(t -> t.text().endsWith(" · 2 / 2")).count(), f.text());
        assertFalse(f.has("не хватает"), f.text());
    }
}
