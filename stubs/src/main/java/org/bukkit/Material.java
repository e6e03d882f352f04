/* Stand-in for Bukkit: materials (facts: b block, i item, e edible; stack size). */
package org.bukkit;

import java.util.*;

public enum Material implements Keyed {
    AIR("b", 0), STONE, DIRT, GRASS_BLOCK, SAND, GLASS, IRON_ORE, DEEPSLATE_IRON_ORE, COAL_ORE, DEEPSLATE_COAL_ORE, GOLD_ORE,
    DEEPSLATE_GOLD_ORE, DIAMOND_ORE, DEEPSLATE_DIAMOND_ORE, EMERALD_ORE, DEEPSLATE_EMERALD_ORE, REDSTONE_ORE, DEEPSLATE_REDSTONE_ORE,
    LAPIS_ORE, DEEPSLATE_LAPIS_ORE, COPPER_ORE, DEEPSLATE_COPPER_ORE, NETHER_QUARTZ_ORE, NETHER_GOLD_ORE, ANCIENT_DEBRIS,
    OAK_LOG, BIRCH_LOG, SPRUCE_LOG, STRIPPED_OAK_LOG, CRIMSON_STEM, OAK_PLANKS, WHEAT, CARROTS("b"), POTATOES("b"), BEETROOTS("b"),
    NETHER_WART, MELON, PUMPKIN, CARROT("ie"), POTATO("ie"), WHEAT_SEEDS("i"), COD("ie"), SALMON("ie"), PUFFERFISH("ie"),
    TROPICAL_FISH("ie"), COOKED_COD("ie"), COOKED_SALMON("ie"), BEEF("ie"), COOKED_BEEF("ie"), CHICKEN("ie"), COOKED_CHICKEN("ie"),
    BAKED_POTATO("ie"), DRIED_KELP("ie"), BREAD("ie"), GOLDEN_APPLE("ie"), IRON_INGOT("i"), GOLD_INGOT("i"), COPPER_INGOT("i"),
    DIAMOND("i"), EMERALD("i"), COAL("i"), CHARCOAL("i"), LAPIS_LAZULI("i"), REDSTONE("i"), QUARTZ("i"), EXPERIENCE_BOTTLE("i"),
    ENDER_PEARL("i", 16), NAME_TAG("i"), SADDLE("i", 1), ARROW("i"), TORCH, BOOK("i"), ENCHANTED_BOOK("i", 1), WRITTEN_BOOK("i", 16),
    FISHING_ROD("i", 1), BOW("i", 1), DIAMOND_PICKAXE("i", 1), IRON_PICKAXE("i", 1), DIAMOND_AXE("i", 1), DIAMOND_SWORD("i", 1),
    IRON_SWORD("i", 1), EMERALD_BLOCK, DIAMOND_BLOCK;
    private final String facts;
    private final int maxStack;
    Material() { this("bi"); }
    Material(String facts) { this(facts, 64); }
    Material(String facts, int maxStack) { this.facts = facts; this.maxStack = maxStack; }
    public int getMaxStackSize() { return maxStack; }
    public boolean isEdible() { return facts.contains("e"); }
    public boolean isBlock() { return facts.contains("b"); }
    public boolean isItem() { return facts.contains("i"); }
    /**
     * Only AIR counts; Bukkit's isAir also covers CAVE_AIR and VOID_AIR, absent here.
     */
    public boolean isAir() { return this == AIR; }
    public NamespacedKey getKey() { return NamespacedKey.minecraft(name().toLowerCase(Locale.ROOT)); }
    public static Material getMaterial(String name) { for (Material m : values()) if (m.name().equals(name)) return m; return null; }
    /**
     * Also turns hyphens into underscores and matches the prefix in any case; Bukkit drops
     * hyphens, so "iron-ingot" finds nothing there.
     */
    public static Material matchMaterial(String name) {
        String n = name.toLowerCase(Locale.ROOT).startsWith("minecraft:") ? name.substring(10) : name;
        return getMaterial(n.toUpperCase(Locale.ROOT).replaceAll("[\\s-]+", "_").replaceAll("\\W", ""));
    }
}
