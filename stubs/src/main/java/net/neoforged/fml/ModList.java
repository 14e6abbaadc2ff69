// Stand-in for NeoForge's net.neoforged.fml.ModList (not served by any registry).
package net.neoforged.fml;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;
import net.neoforged.neoforgespi.language.IModInfo;

/** The loaded mods, filled by the start. */
public class ModList {
    private static volatile ModList instance = new ModList();
    private final List<ModContainer> mods = new CopyOnWriteArrayList<>();

    public static ModList get() {
        return instance;
    }

    /** The start: an empty list for a fresh host. */
    public static ModList reset() {
        instance = new ModList();
        return instance;
    }

    /** The start: one more loaded mod. */
    public void add(ModContainer mod) {
        mods.add(mod);
    }

    public boolean isLoaded(String modId) {
        return getModContainerById(modId).isPresent();
    }

    public List<IModInfo> getMods() {
        List<IModInfo> out = new ArrayList<>();
        for (ModContainer m : mods) out.add(m.getModInfo());
        return out;
    }

    public Optional<? extends ModContainer> getModContainerById(String modId) {
        for (ModContainer m : mods) {
            if (m.getModId().equals(modId)) return Optional.of(m);
        }
        return Optional.empty();
    }
}
