/* Stand-in for Bukkit: entity types (no argument: LivingEntity). */
package org.bukkit.entity;

public enum EntityType {
    PLAYER(Player.class), ZOMBIE(Monster.class), SKELETON(Monster.class), CREEPER(Monster.class), SPIDER(Monster.class), ENDERMAN(Monster.class),
    WITCH(Monster.class), BLAZE(Monster.class), DROWNED(Monster.class), PILLAGER(Monster.class), SLIME, MAGMA_CUBE, GHAST, PHANTOM, COW, PIG,
    SHEEP, CHICKEN, HORSE, RABBIT, WOLF(Wolf.class), VILLAGER(Villager.class), WANDERING_TRADER(WanderingTrader.class), ENDER_DRAGON,
    WITHER(Monster.class), ELDER_GUARDIAN(Monster.class), WARDEN(Monster.class), ITEM(Item.class), ARROW(Arrow.class), FISHING_BOBBER(FishHook.class);
    private final Class<? extends Entity> entityClass;
    /**
     * Argument-free types report LivingEntity; Bukkit gives each its own interface, such as Cow.
     */
    EntityType() { this(LivingEntity.class); }
    EntityType(Class<? extends Entity> entityClass) { this.entityClass = entityClass; }
    public Class<? extends Entity> getEntityClass() { return entityClass; }
}
