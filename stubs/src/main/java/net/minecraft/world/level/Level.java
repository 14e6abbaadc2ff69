// Stand-in for Minecraft's net.minecraft.world.level.Level (not served by any registry).
package net.minecraft.world.level;

import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.dimension.DimensionType;

/** A world: its dimension, game time, build height and recipes; blocks come from getChunkSource(). */
public abstract class Level implements BlockGetter {
    private static final ResourceKey<Registry<Level>> DIMENSION = ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace("dimension"));
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));

    private ResourceKey<Level> dimension;
    private DimensionType dimensionType;
    private long gameTime;
    private final RecipeManager recipeManager = new RecipeManager();

    protected Level(ResourceKey<Level> dimension, DimensionType dimensionType) {
        this.dimension = dimension;
        this.dimensionType = dimensionType;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public DimensionType dimensionType() {
        return dimensionType;
    }

    public abstract ChunkSource getChunkSource();

    public long getGameTime() {
        return gameTime;
    }

    public void setGameTime(long gameTime) {
        this.gameTime = gameTime;
    }

    public int getMinBuildHeight() {
        return dimensionType.minY();
    }

    public int getMaxBuildHeight() {
        return dimensionType.minY() + dimensionType.height();
    }

    public RecipeManager getRecipeManager() {
        return recipeManager;
    }

    /**
     * Always returns RegistryAccess.EMPTY in this stub, whereas a real level returns its full
     * registry access, holding the game's registries.
     */
    public RegistryAccess registryAccess() {
        return RegistryAccess.EMPTY;
    }
}
