// Stand-in for Minecraft's net.minecraft.world.entity.Entity (not served by any registry).
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

import java.util.UUID;

/** Something in the level: type, id, position, yaw, vehicle. */
public abstract class Entity {
    private final EntityType<?> type;
    private UUID uuid = UUID.randomUUID();
    private double x;
    private double y;
    private double z;
    private float yRot;
    private Entity vehicle;
    private boolean removed;

    public Entity(EntityType<?> type, Level level) {
        // Level is ignored; Minecraft's Entity stores it.
        this.type = type;
    }

    public EntityType<?> getType() {
        return type;
    }

    public UUID getUUID() {
        return uuid;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    public final double getX() {
        return x;
    }

    public final double getY() {
        return y;
    }

    public final double getZ() {
        return z;
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public Entity getVehicle() {
        return vehicle;
    }

    public boolean isAlive() {
        // Nothing here sets removed, so this is always true.
        return !removed;
    }
}
