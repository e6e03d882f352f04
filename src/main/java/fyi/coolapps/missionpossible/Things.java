/*
 * Decides whether a configured mission goal can complete on the running server and, at runtime,
 * whether an entity, block or item counts toward it. exists is the load-time gate: it checks the
 * goal type against a fixed list and the dimension tag, then resolves the goal's thing through
 * entity, material, blocks and harvestBlock. Those helpers and the predicates mob, hostile, where,
 * ore, log, fish and smelt are then called per event. Names are matched by uppercasing them into
 * Bukkit enum names, and nothing is cached, so each call reflects this server's registries.
 */
package fyi.coolapps.missionpossible;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Monster;

/**
 * Mission vocabulary: which goal types exist and which thing each type accepts. Entities and
 * materials are matched by enum name as strings, so a name this server lacks resolves to null
 * instead of failing.
 */
final class Things {

  /**
   * Holds static helpers only; it is never instantiated.
   */
  private Things() { }

  /** Boss mobs: counted by boss goals, never as hostile. */
  static final Set<String> BOSSES = new HashSet<>(Arrays.asList(
    "ENDER_DRAGON", "WITHER", "ELDER_GUARDIAN", "WARDEN"));

  /** Hostile mobs that are not Monster instances. */
  private static final Set<String> HOSTILE_EXTRA = new HashSet<>(Arrays.asList(
    "SLIME", "MAGMA_CUBE", "GHAST", "PHANTOM", "SHULKER", "HOGLIN", "ZOGLIN",
    "BREEZE", "BOGGED", "CREAKING"));

  /** The fish items a `fish: fish` goal matches. */
  private static final String[] FISH =
      { "COD", "SALMON", "PUFFERFISH", "TROPICAL_FISH" };

  /**
   * A case-sensitive linear scan, so "Kill" is not a type; TYPES is declared below but is
   * initialized with the class before any call.
   */
  static boolean type(String t) {
    for (String k : TYPES) if (k.equals(t)) return true;
    return false;
  }

  private static final String[] TYPES = {
    "walk", "kill", "boss", "fish", "mine", "chop", "harvest",
    "breed", "trade", "enchant", "smelt", "explore"
  };

  /**
   * True iff the goal can actually complete on this server: the type and dimension are known,
   * a mob thing resolves to an EntityType, a material thing to a Material, a mine target to at
   * least one ore block. Walk, trade, enchant and explore accept any thing.
   */
  static boolean exists(Catalog.Goal g) {
    // An unknown type fails first, so the switch below only sees the twelve known types.
    if (!type(g.type)) return false;
    // A null dimension means any world and passes; only these three lowercase tags are accepted.
    if (g.where != null && !g.where.equals("overworld") && !g.where.equals("nether")
        && !g.where.equals("end")) {
      return false;
    }
    // A null thing becomes the empty string, which matches no literal and resolves to no entity or
    // material.
    String t = g.thing == null ? "" : g.thing;
    switch (g.type) {
      case "kill": return t.equals("any") || t.equals("hostile") || entity(t) != null;
      // Needs both a listed boss name and an EntityType of that name on this server, so "warden"
      // fails where WARDEN is absent.
      case "boss": return t.equals("any") || (BOSSES.contains(t.toUpperCase(Locale.ROOT)) && entity(t) != null);
      case "breed": return t.equals("any") || entity(t) != null;
      case "fish":
        if (t.equals("fish")) return true;
        // a named enchantment must exist on this server
        if (g.enchant != null && Enchantment.getByKey(
            NamespacedKey.minecraft(g.enchant.toLowerCase(Locale.ROOT))) == null) {
          return false;
        }
        return material(t) != null;
      case "mine": return !blocks(t).isEmpty();
      case "chop": return t.equals("logs");                       // only one chop target exists
      case "harvest": return material(harvestBlock(t)) != null;
      case "smelt": return t.equals("any") || t.equals("cooked_food") || material(t) != null;
      default: return true;                                       // walk, trade, enchant, explore
    }
  }

  // ---- resolution helpers, gate + runtime ----

  /** EntityType by name, null if this server has no such entity. */
  static EntityType entity(String name) {
    // valueOf throws IllegalArgumentException for an unknown name, and a null name throws
    // NullPointerException at toUpperCase; both give null.
    try { return EntityType.valueOf(name.toUpperCase(Locale.ROOT)); }
    catch (IllegalArgumentException | NullPointerException e) { return null; }
  }

  /** Material by name, null if absent (renamed or version specific). */
  static Material material(String name) {
    if (name == null) return null;
    return Material.getMaterial(name.toUpperCase(Locale.ROOT));
  }

  /** True iff the entity counts as hostile: a Monster or one of the extras, never a boss. */
  static boolean hostile(Entity e) {
    String n = e.getType().name();
    // Checked first because a Wither is also a Monster instance and would otherwise count as
    // hostile.
    if (BOSSES.contains(n)) return false;                       // the boss type is its own pool
    return e instanceof Monster || HOSTILE_EXTRA.contains(n);
  }

  /** Whether a kill of `e` counts for a `kill` goal targeting `thing` (any, hostile or exact mob). */
  static boolean mob(String thing, Entity e) {
    if (thing == null || thing.equals("any")) return true;
    if (thing.equals("hostile")) return hostile(e);
    // Compared with the enum name ignoring case, so "zombie" matches ZOMBIE only, not
    // ZOMBIE_VILLAGER.
    return e.getType().name().equalsIgnoreCase(thing);
  }

  /** Whether the world matches a goal's dimension tag (null matches any; other tags the normal world). */
  static boolean where(String where, World world) {
    if (where == null) return true;
    World.Environment env = world.getEnvironment();
    if (where.equals("nether")) return env == World.Environment.NETHER;
    if (where.equals("end")) return env == World.Environment.THE_END;
    // Any other tag, including "overworld", means the normal world.
    return env == World.Environment.NORMAL;
  }

  /**
   * The block materials that count for a `mine` goal: the few nether targets map to their one
   * block, any other name to its overworld and deepslate ore variants the server actually has.
   */
  static Set<Material> blocks(String thing) {
    Set<Material> out = new HashSet<>();
    if (thing == null) return out;
    switch (thing) {
      case "ancient_debris": add(out, "ANCIENT_DEBRIS"); break;
      case "nether_quartz": add(out, "NETHER_QUARTZ_ORE"); break;
      case "nether_gold": add(out, "NETHER_GOLD_ORE"); break;
      default:
        // real ores, by name; a miss yields nothing.
        String n = thing.toUpperCase(Locale.ROOT);
        // "iron" tries IRON_ORE and DEEPSLATE_IRON_ORE, while "dirt" resolves neither and yields
        // an empty set; the three nether names above are separate cases because their block names
        // do not follow this pattern.
        add(out, n + "_ORE");
        add(out, "DEEPSLATE_" + n + "_ORE");
        break;
    }
    return out;
  }

  /** Adds the material of that name when this server has it. */
  private static void add(Set<Material> out, String name) {
    Material m = Material.getMaterial(name);
    if (m != null) out.add(m);
  }

  /** True for any ore block. */
  static boolean ore(Material m) {
    String n = m.name();
    // A suffix test, so nether ores count too; ANCIENT_DEBRIS is named because it lacks the
    // suffix.
    return n.endsWith("_ORE") || n.equals("ANCIENT_DEBRIS");
  }

  /** True for a log/stem (the `chop` test). Stripped and legacy variants do not count. */
  static boolean log(Material m) {
    String n = m.name();
    // OAK_LOG and CRIMSON_STEM count, STRIPPED_OAK_LOG does not.
    return (n.endsWith("_LOG") || n.endsWith("_STEM"))
      && !n.startsWith("STRIPPED_") && !n.startsWith("LEGACY_");
  }

  /** The block material name a `harvest` goal's thing stands for. */
  static String harvestBlock(String thing) {
    return thing == null ? null : thing.toUpperCase(Locale.ROOT);
  }

  /** True for a whole-block crop harvested at any age: melon and pumpkin. */
  static boolean wholeCrop(Material m) {
    return m.name().equals("MELON") || m.name().equals("PUMPKIN");
  }

  /** True when a caught material counts for a `fish` goal (a specific fish or any). */
  static boolean fish(String thing, Material m) {
    if (thing == null) return false;
    if (thing.equals("fish")) {
      // "fish" accepts only the four raw fish names; any other thing must equal the material name,
      // ignoring case.
      for (String f : FISH) if (m.name().equals(f)) return true;
      return false;
    }
    return m.name().equalsIgnoreCase(thing);
  }

  /**
   * True when a smelted result counts for a `smelt` goal: a specific material, any smelt, or
   * edible cooked food.
   */
  static boolean smelt(String thing, Material m) {
    // A null thing counts every result, the same as "any", whereas in fish a null matches nothing.
    if (thing == null || thing.equals("any")) return true;
    if (thing.equals("cooked_food")) {
      String n = m.name();
      // Must be edible and named like cooked output: COOKED_BEEF and BAKED_POTATO pass, while
      // CHARCOAL fails the edible test.
      return m.isEdible() && (n.startsWith("COOKED_") || n.equals("BAKED_POTATO") || n.equals("DRIED_KELP"));
    }
    return m.name().equalsIgnoreCase(thing);
  }
}
