// Stand-in for NeoForge's net.neoforged.neoforge.fluids.FluidUtil (not served by any registry).
package net.neoforged.neoforge.fluids;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandlerItem;

public final class FluidUtil {
    /** The start: what each fluid-holding item carries (one tank per entry, per single item). */
    public static final Map<Item, List<FluidStack>> CONTENTS = new ConcurrentHashMap<>();

    private FluidUtil() {
    }

    public static Optional<IFluidHandlerItem> getFluidHandler(ItemStack stack) {
        List<FluidStack> tanks = stack.isEmpty() ? null : CONTENTS.get(stack.getItem());
        if (tanks == null) return Optional.empty();
        return Optional.of(new IFluidHandlerItem() {
            @Override
            public int getTanks() {
                return tanks.size();
            }

            @Override
            public FluidStack getFluidInTank(int tank) {
                return tanks.get(tank).copy();
            }
        });
    }
}
