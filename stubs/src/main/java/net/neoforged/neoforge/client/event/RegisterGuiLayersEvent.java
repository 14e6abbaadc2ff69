// Stand-in for NeoForge's net.neoforged.neoforge.client.event.RegisterGuiLayersEvent (not served by any registry).
package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/** Collects the HUD layers in drawing order; it starts with the vanilla layers. */
public class RegisterGuiLayersEvent extends Event implements IModBusEvent {
    private final List<Map.Entry<ResourceLocation, LayeredDraw.Layer>> layers;

    public RegisterGuiLayersEvent(List<Map.Entry<ResourceLocation, LayeredDraw.Layer>> layers) {
        this.layers = new ArrayList<>(layers);
    }

    public void registerAboveAll(ResourceLocation id, LayeredDraw.Layer layer) {
        check(id);
        layers.add(Map.entry(id, layer));
    }

    public void registerAbove(ResourceLocation other, ResourceLocation id, LayeredDraw.Layer layer) {
        check(id);
        layers.add(indexOf(other) + 1, Map.entry(id, layer));
    }

    public void registerBelow(ResourceLocation other, ResourceLocation id, LayeredDraw.Layer layer) {
        check(id);
        layers.add(indexOf(other), Map.entry(id, layer));
    }

    /** The start: every layer, bottom first. */
    public List<Map.Entry<ResourceLocation, LayeredDraw.Layer>> getLayers() {
        return layers;
    }

    private void check(ResourceLocation id) {
        for (var e : layers) {
            if (e.getKey().equals(id)) throw new IllegalArgumentException("Layer already registered: " + id);
        }
    }

    private int indexOf(ResourceLocation other) {
        for (int i = 0; i < layers.size(); i++) {
            if (layers.get(i).getKey().equals(other)) return i;
        }
        throw new IllegalArgumentException("No layer named " + other);
    }
}
