// Stand-in for Minecraft's net.minecraft.world.entity.LivingEntity (not served by any registry).
package net.minecraft.world.entity;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** An entity with health; alive while not removed and health is above 0. */
public abstract class LivingEntity extends Entity {
    private float health = 20.0F;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
    }

    @Override
    public boolean isAlive() {
        return super.isAlive() && health > 0.0F;
    }

    public ItemStack getMainHandItem() {
        return ItemStack.EMPTY;
    }
}
