/* Stand-in server: worlds, their blocks (type, biome, block data) and crop ages. */
package standin;

import java.util.*;
import org.bukkit.*;
import org.bukkit.block.*;
import org.bukkit.block.data.*;

/** A world keeping one block object per coordinate it was asked about. */
final class Worlds implements World {
    private final String name;
    private final Environment env;
    private final Map<String, Place> blocks = new HashMap<>();
    long time;

    Worlds(String name, Environment env) { this.name = name; this.env = env; }

    @Override public String getName() { return name; }
    @Override public Environment getEnvironment() { return env; }
    @Override public long getFullTime() { return time; }
    @Override public Block getBlockAt(Location l) { return getBlockAt(l.getBlockX(), l.getBlockY(), l.getBlockZ()); }
    /**
     * Each new coordinate starts as AIR in PLAINS, and no terrain is generated, unlike a Bukkit
     * world.
     */
    @Override public Block getBlockAt(int x, int y, int z) { return blocks.computeIfAbsent(x + "," + y + "," + z, k -> new Place(this, x, y, z)); }

    /** A block: AIR in PLAINS until set. */
    static final class Place implements Block {
        private final World world;
        private final int x, y, z;
        private Biome biome = Biome.PLAINS;
        private BlockData data = data(Material.AIR);

        Place(World world, int x, int y, int z) { this.world = world; this.x = x; this.y = y; this.z = z; }

        @Override public Material getType() { return data.getMaterial(); }
        @Override public void setType(Material type) { data = data(type); }
        @Override public Biome getBiome() { return biome; }
        @Override public void setBiome(Biome biome) { this.biome = biome; }
        @Override public BlockData getBlockData() { return data; }
        @Override public void setBlockData(BlockData data) { this.data = data; }
        @Override public Location getLocation() { return new Location(world, x, y, z); }
        @Override public World getWorld() { return world; }
        @Override public int getX() { return x; }
        @Override public int getY() { return y; }
        @Override public int getZ() { return z; }
    }

    static BlockData data(Material m) {
        // Only these five materials get Ageable data here, whereas Bukkit gives Ageable data to
        // other crops too, such as sugar cane and cocoa.
        int max = switch (m.name()) {
            case "WHEAT", "CARROTS", "POTATOES" -> 7;
            case "BEETROOTS", "NETHER_WART" -> 3;
            default -> -1;
        };
        return max < 0 ? new Data(m) : new Age(m, max);
    }

    /** Block data of a material. */
    static class Data implements BlockData {
        private final Material material;
        Data(Material material) { this.material = material; }
        @Override public Material getMaterial() { return material; }
    }

    /** Block data of a crop. */
    static final class Age extends Data implements Ageable {
        private final int max;
        private int age;
        Age(Material m, int max) { super(m); this.max = max; }
        @Override public int getAge() { return age; }
        @Override public void setAge(int age) {
            if (age < 0 || age > max) throw new IllegalArgumentException("age " + age + " is not in 0.." + max);
            this.age = age;
        }
        @Override public int getMaximumAge() { return max; }
    }
}
