/*
 * Builds a client-side snapshot of the items from a fixed set of mod namespaces and of every
 * recipe in the client's recipe manager, turning each recipe into plain input, output, fluid and
 * note records, with the notes written in Russian. load() first collects and sorts the namespace
 * items and returns no recipes when no level is loaded. It then reads each recipe, using
 * reflection to pick up optional accessors for sized inputs, chance outputs, fluids, duration and
 * heat. A recipe whose reading throws is counted as unavailable instead of stopping the scan.
 * produces and matches are filters that callers apply to the snapshot's recipes.
 */
package com.example.serveconomyvisual;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.neoforged.neoforge.common.crafting.SizedIngredient;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.crafting.SizedFluidIngredient;

final class ProductionCatalog {
    /**
     * Items from these namespaces are listed, and a recipe is marked industrial when its id, its
     * type or one of its output items belongs to one of them.
     */
    static final Set<String> NAMESPACES = Set.of("create", "createaddition", "copycats", "immersiveengineering");

    private ProductionCatalog() { }

    static Snapshot load() {
        Minecraft minecraft = Minecraft.getInstance();
        List<Recipe> recipes = new ArrayList<>();
        List<ItemStack> items = new ArrayList<>();
        int unavailable = 0;

        for (Item item : BuiltInRegistries.ITEM) {
            if (NAMESPACES.contains(BuiltInRegistries.ITEM.getKey(item).getNamespace())) items.add(new ItemStack(item));
        }
        items.sort(Comparator.comparing(s -> s.getHoverName().getString(), String.CASE_INSENSITIVE_ORDER));
        // Without a level there is no recipe manager, so the snapshot holds only the items and
        // zero unavailable recipes; on this path the item list is passed uncopied.
        if (minecraft.level == null) return new Snapshot(List.of(), items, 0);

        for (RecipeHolder<?> holder : minecraft.level.getRecipeManager().getRecipes()) {
            try {
                var recipe = holder.value();
                List<Input> inputs = new ArrayList<>();
                List<Output> outputs = new ArrayList<>();
                List<String> notes = new ArrayList<>();
                boolean sized = false;
                // Mod recipes may expose sized item inputs; fall back to plain ingredients otherwise.
                Object sizedInputs = optional(recipe, "getItemInputs");
                if (sizedInputs instanceof Iterable<?> list) for (Object entry : list) {
                    if (entry instanceof SizedIngredient s) { inputs.add(new Input(s.ingredient(), s.count())); sized = true; }
                }
                // Some recipes return an array of sized ingredients instead of a list, so both
                // shapes are read; either one sets sized and skips the plain ingredients.
                if (sizedInputs instanceof SizedIngredient[] list) for (SizedIngredient s : list) {
                    inputs.add(new Input(s.ingredient(), s.count())); sized = true;
                }
                if (!sized) for (net.minecraft.world.item.crafting.Ingredient ingredient : recipe.getIngredients()) {
                    // Each plain ingredient counts as one, and empty ingredients such as the gaps
                    // in a shaped grid are dropped.
                    if (!ingredient.isEmpty()) inputs.add(new Input(ingredient, 1));
                }

                Object rolls = optional(recipe, "getRollableResults");
                if (rolls instanceof Iterable<?> list) for (Object roll : list) {
                    Object stack = optional(roll, "getStack");
                    Object chance = optional(roll, "getChance");
                    // A roll with no numeric chance is treated as certain (1.0), and the stack is
                    // copied so the snapshot never shares the recipe's own stack.
                    if (stack instanceof ItemStack s && !s.isEmpty()) outputs.add(new Output(s.copy(), chance instanceof Number n ? n.floatValue() : 1F));
                }
                // The ordinary result is used only when no rollable output was found, so a recipe
                // with rolls never shows its main result twice.
                if (outputs.isEmpty()) { ItemStack result = recipe.getResultItem(minecraft.level.registryAccess()); if (!result.isEmpty()) outputs.add(new Output(result.copy(), 1F)); }

                List<SizedFluidIngredient> fluidsIn = new ArrayList<>();
                List<FluidStack> fluidsOut = new ArrayList<>();
                Object fluidsInValue = optional(recipe, "getFluidIngredients");
                if (fluidsInValue instanceof Iterable<?> list) for (Object entry : list) {
                    // Fluid entries of any other type are not dropped silently; each one adds a
                    // note.
                    if (entry instanceof SizedFluidIngredient fluid) fluidsIn.add(fluid);
                    else notes.add("Формат жидкого ингредиента не поддерживается этой версией справочника.");
                }
                Object fluidsOutValue = optional(recipe, "getFluidResults");
                if (fluidsOutValue instanceof Iterable<?> list) for (Object entry : list) if (entry instanceof FluidStack fluid) fluidsOut.add(fluid.copy());
                Object duration = optional(recipe, "getProcessingDuration");
                if (duration instanceof Number ticks && ticks.intValue() > 0) notes.add("Базовая длительность рецепта: " + ticks.intValue() + " тиков. Скорость машины зависит от её состояния и оборотов.");
                Object heat = optional(recipe, "getRequiredHeat");
                // The three known heat names get Russian labels, and any other value is shown
                // through its toString.
                if (heat != null) notes.add("Нагрев: " + switch (heat.toString()) { case "NONE" -> "не требуется"; case "HEATED" -> "обычный нагрев"; case "SUPERHEATED" -> "сильный нагрев"; default -> heat.toString(); });
                String type = String.valueOf(BuiltInRegistries.RECIPE_TYPE.getKey(recipe.getType()));
                // Any one of three tests is enough: the recipe id's namespace, a type key prefix
                // such as "create:mixing" starting with "create:", or an output item's namespace.
                boolean industrial = NAMESPACES.contains(holder.id().getNamespace()) || NAMESPACES.stream().anyMatch(ns -> type.startsWith(ns + ":")) || outputs.stream().anyMatch(o -> NAMESPACES.contains(BuiltInRegistries.ITEM.getKey(o.stack().getItem()).getNamespace()));
                if (recipe.getClass().getName().contains("SequencedAssembly")) notes.add("Последовательная сборка: общий состав синхронизированного рецепта; промежуточные шаги смотрите в нативном рецепте Create.");
                if (outputs.isEmpty() && fluidsOut.isEmpty()) notes.add("Выход этого специального рецепта не передан обычным клиентским API.");
                recipes.add(new Recipe(holder.id().toString(), type, List.copyOf(inputs), List.copyOf(outputs), List.copyOf(fluidsIn), List.copyOf(fluidsOut), List.copyOf(notes), industrial));
            } catch (LinkageError | RuntimeException exception) { unavailable++; }
        }
        // Recipes are sorted case-insensitively by title, and ties are broken by id, so recipes
        // with the same output name keep a fixed order.
        recipes.sort(Comparator.comparing(Recipe::title, String.CASE_INSENSITIVE_ORDER).thenComparing(Recipe::id));
        return new Snapshot(List.copyOf(recipes), List.copyOf(items), unavailable);
    }

    // Reflectively calls a public no-arg method; returns null if it is missing or fails.
    static Object optional(Object target, String method) { try { return target.getClass().getMethod(method).invoke(target); } catch (RuntimeException | LinkageError | ReflectiveOperationException ignored) { return null; } }

    /**
     * Compares items only, not count or components; an empty target list, or targets that are all
     * empty, gives false.
     */
    static boolean produces(Recipe recipe, List<ItemStack> targets) {
        for (Output output : recipe.outputs()) for (ItemStack target : targets) if (!target.isEmpty() && output.stack().is(target.getItem())) return true;
        return false;
    }

    /**
     * Every whitespace-separated query word must appear as a substring, with ё folded to е on both
     * sides, so "iron pl" matches "Iron Plate"; a blank query splits to one empty word and matches
     * everything.
     */
    static boolean matches(String query, String text) {
        String normalized = text.toLowerCase(Locale.ROOT).replace('ё', 'е');
        for (String part : query.trim().toLowerCase(Locale.ROOT).replace('ё', 'е').split("\\s+")) if (!normalized.contains(part)) return false;
        return true;
    }

    record Input(net.minecraft.world.item.crafting.Ingredient ingredient, int count) { }
    record Output(ItemStack stack, float chance) { }
    record Recipe(String id, String type, List<Input> inputs, List<Output> outputs, List<SizedFluidIngredient> fluidsIn, List<FluidStack> fluidsOut, List<String> notes, boolean industrial) {
        /**
         * A recipe with no item outputs, such as a fluid-only one, is titled by its id.
         */
        String title() { return outputs.isEmpty() ? id : outputs.getFirst().stack().getHoverName().getString(); }
        ItemStack icon() { return outputs.isEmpty() ? ItemStack.EMPTY : outputs.getFirst().stack(); }
    }
    /**
     * unavailable counts the recipes that threw while being read and are absent from recipes.
     */
    record Snapshot(List<Recipe> recipes, List<ItemStack> items, int unavailable) { }
}
