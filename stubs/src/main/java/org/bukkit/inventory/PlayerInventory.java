// Stand-in for Bukkit's org.bukkit.inventory.PlayerInventory: 36 slots (0-8 the hotbar) and 4 armour slots.
package org.bukkit.inventory;

import java.util.Arrays;
import java.util.HashMap;

public class PlayerInventory {
    private ItemStack[] contents = new ItemStack[36];
    private ItemStack[] armorContents = new ItemStack[4];

    public ItemStack[] getContents() {
        return contents.clone();
    }

    public void setContents(ItemStack[] items) {
        contents = Arrays.copyOf(items, 36);
    }

    public ItemStack[] getArmorContents() {
        return armorContents.clone();
    }

    public void setArmorContents(ItemStack[] items) {
        armorContents = items == null ? new ItemStack[4] : Arrays.copyOf(items, 4);
    }

    public void setItem(int slot, ItemStack item) {
        contents[slot] = item;
    }

    public void clear() {
        contents = new ItemStack[36];
        armorContents = new ItemStack[4];
    }

    /** Fills stacks of the same material up to 64, then empty slots; returns what did not fit, by argument index. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> leftOver = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            int amount = items[i].getAmount();
            for (int slot = 0; slot < contents.length && amount > 0; slot++) {
                if (contents[slot] != null && contents[slot].getType() == items[i].getType()) {
                    // Every material stacks to 64 here, while Bukkit uses each material's own
                    // maximum stack size, such as 1 for a sword or 16 for ender pearls.
                    int added = Math.min(amount, 64 - contents[slot].getAmount());
                    contents[slot].setAmount(contents[slot].getAmount() + added);
                    amount -= added;
                }
            }
            for (int slot = 0; slot < contents.length && amount > 0; slot++) {
                if (contents[slot] == null) {
                    contents[slot] = new ItemStack(items[i].getType(), Math.min(amount, 64));
                    amount -= contents[slot].getAmount();
                }
            }
            if (amount > 0) {
                leftOver.put(i, new ItemStack(items[i].getType(), amount));
            }
        }
        return leftOver;
    }
}
