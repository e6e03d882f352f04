/*
 * Builds an anonymous usage report from server state and posts it as JSON on a repeating scheduler
 * timer. The constructor loads or creates a persisted random installation id and records who is
 * already online. setEnabled starts the timer. Each tick runs on the main thread to build the
 * payload, then hands the finished string to an async task that performs the POST. Join events
 * feed a last-seen map, which the payload reads and prunes for its 24 hour count. Each beat's
 * outcome is kept in a volatile record that either thread may write, and stop cancels the timer.
 */
package fyi.coolapps.missionpossible;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.management.ManagementFactory;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.scheduler.BukkitTask;

/**
 * Anonymous usage reports: a short JSON POST about a minute after start and then once an hour,
 * coarse data only, no player names, UUIDs or IPs. The endpoint can be overridden with
 * -Dmissionpossible.telemetryUrl and must be https, or http on the loopback host.
 */
final class Telemetry implements Listener {

  static final int SCHEMA = 1;                              // wire contract version
  static final String PLUGIN = "missionpossible";
  static final String DEFAULT_ENDPOINT = "https://stats.example/api/telemetry";
  /**
   * 1200 ticks at the scheduler's 20 ticks per second is 60 seconds; setEnabled turns it into
   * 60,000 ms by multiplying by 50.
   */
  static final long FIRST_DELAY_TICKS = 1200L;              // first beat about a minute after the plugin loads
  /**
   * 72000 ticks times 50 ms is 3,600,000 ms, which is how tick advances nextAt.
   */
  static final long INTERVAL_TICKS = 72000L;                // then once an hour
  static final long DAY_MILLIS = 86_400_000L;               // the 24 hour active player window

  /**
   * Same names in the same order that payload inserts its keys, so it mirrors the JSON key order;
   * payload itself does not read this list.
   */
  static final List<String> FIELDS = Collections.unmodifiableList(Arrays.asList(
    "schema", "id", "plugin", "plugin_version", "server_software", "minecraft_version",
    "java_version", "os_name", "os_arch", "server_port", "players_online", "players_max",
    "players_24h", "language", "license_tier", "license_provider", "license_key_id", "uptime_minutes"));

  enum Result { DELIVERED, REFUSED, NETWORK, SKIPPED }

  /**
   * Immutable outcome of one beat: wall clock millis, result, HTTP status (0 when no response was
   * read) and the JSON sent (empty when skipped).
   */
  static final class Last {
    final long at; final Result result; final int status; final String json;
    Last(long at, Result result, int status, String json) {
      this.at = at; this.result = result; this.status = status; this.json = json;
    }
  }

  private final MissionPossible plugin;
  private final URI endpoint;                               // null refuses telemetry outright
  private final Properties identity = new Properties();     // identity.properties in the data folder
  private final File identityFile;
  /**
   * A concurrent map because join events add entries while players24h removes them during
   * iteration.
   */
  private final Map<UUID, Long> seen = new ConcurrentHashMap<>();   // when each player last joined
  private BukkitTask task;                                  // non-null iff enabled and running
  /**
   * Computed from the wall clock when a beat is scheduled, not read back from the scheduler, so it
   * is an estimate; 0 when stopped.
   */
  private long nextAt;                                      // epoch millis of the coming beat
  /**
   * Volatile because send writes it from an async scheduler thread, while readers run on other
   * threads.
   */
  private volatile Last last;                               // the beat /missions telemetry shows

  Telemetry(MissionPossible plugin, File dataFolder) {
    this.plugin = plugin;
    String raw = System.getProperty("missionpossible.telemetryUrl", DEFAULT_ENDPOINT);
    endpoint = endpoint(raw);
    identityFile = new File(dataFolder, "identity.properties");
    if (identityFile.exists()) {
      // A read failure leaves identity empty or partly loaded, and the check below then replaces a
      // missing or malformed id.
      try (InputStream in = new FileInputStream(identityFile)) { identity.load(in); }
      catch (IOException ignored) { }
    }
    // Only lowercase canonical UUID text passes; randomUUID's toString is lowercase, so a
    // generated id matches on the next load. If saving fails, the next construction generates a
    // new id.
    if (!UUID_TEXT.matcher(identity.getProperty("telemetry-id", "")).matches()) {
      identity.setProperty("telemetry-id", UUID.randomUUID().toString());
      saveIdentity();
    }
    long now = System.currentTimeMillis();
    // Players already online when this object is built, for example after a reload, would
    // otherwise not be counted until they rejoin.
    for (Player p : Bukkit.getOnlinePlayers()) seen.put(p.getUniqueId(), now);
  }

  private static final Pattern UUID_TEXT = Pattern.compile(
    "[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}");

  /** A plain https, or local http, URL with a host: no userinfo trick, no query, no fragment. */
  static URI endpoint(String raw) {
    try {
      // A null becomes the empty string, which has no host and is rejected below; a syntax error
      // throws and falls through to the final return null.
      URI u = new URI(raw == null ? "" : raw.trim());
      String s = u.getScheme() == null ? "" : u.getScheme().toLowerCase(Locale.ROOT);
      String host = u.getHost() == null ? "" : u.getHost().toLowerCase(Locale.ROOT);
      // Embedded credentials, a query or a fragment refuse the whole URL rather than being
      // stripped.
      if (host.isEmpty() || u.getRawUserInfo() != null || u.getRawQuery() != null
          || u.getRawFragment() != null) {
        return null;
      }
      // Compared on the lowercased host; URI.getHost keeps the brackets of an IPv6 literal. Plain
      // http passes only for these three spellings, and any scheme other than https or http
      // returns null.
      boolean loopback = host.equals("127.0.0.1") || host.equals("localhost") || host.equals("[::1]");
      if (s.equals("https") || (s.equals("http") && loopback)) return u;
    } catch (Exception ignored) { }
    return null;
  }

  private void saveIdentity() {
    try {
      // Creates the data folder on first run so the store call can open the file.
      identityFile.getParentFile().mkdirs();
      try (OutputStream out = new FileOutputStream(identityFile)) {
        identity.store(out, "Mission Possible: random identifiers of this installation. telemetry-id "
          + "names the usage report; quote it to have its data deleted.");
      }
    } catch (IOException e) {
      plugin.getLogger().warning("Could not save identity.properties: " + e.getMessage());
    }
  }

  String id() { return identity.getProperty("telemetry-id"); }
  URI endpoint() { return endpoint; }
  boolean running() { return task != null; }
  long nextAt() { return nextAt; }
  Last last() { return last; }

  /** Starts or stops the beat; starting again while running does nothing. */
  void setEnabled(boolean on) {
    // With a null endpoint, setEnabled(true) behaves exactly like stop.
    if (on && endpoint != null) {
      // Keeps a second call from scheduling a second timer.
      if (task != null) return;
      // The flag is persisted, so the notice is logged once per installation, not once per enable.
      if (!"true".equals(identity.getProperty("telemetry-notice-shown"))) {
        plugin.getLogger().info("Anonymous usage statistics are on: about a minute after start and"
          + " then once an hour this server sends " + endpoint.getHost() + " a short report (plugin,"
          + " server, Minecraft and Java versions, player counts, the license tier), never player"
          + " names, UUIDs or IPs. /missions telemetry shows it. To turn it off, set"
          + " telemetry.enabled to false in config.yml and run /missions reload.");
        identity.setProperty("telemetry-notice-shown", "true");
        saveIdentity();
      }
      // Estimated first beat: 1200 ticks times 50 ms is 60,000 ms from now.
      nextAt = System.currentTimeMillis() + FIRST_DELAY_TICKS * 50;
      task = Bukkit.getScheduler().runTaskTimer(plugin, this::tick, FIRST_DELAY_TICKS, INTERVAL_TICKS);
    } else {
      stop();
    }
  }

  void stop() {
    if (task != null) task.cancel();
    task = null;
    // 0 signals that no beat is pending.
    nextAt = 0;
  }

  // ---- active players: seen in the last 24 hours, purged as they age out (bounded memory) ----

  @EventHandler
  public void onJoin(PlayerJoinEvent e) {
    seen.put(e.getPlayer().getUniqueId(), System.currentTimeMillis());
  }

  /** Distinct players who joined in the last day, purging the older entries as a side effect. */
  int players24h(long now) {
    int n = 0;
    for (Iterator<Long> it = seen.values().iterator(); it.hasNext();) {
      // An entry exactly 86,400,000 ms old is already outside the window and is removed: a join 23
      // hours ago counts, one 24 hours ago is purged. Removing through the values iterator is
      // supported by ConcurrentHashMap and does not fail when joins happen at the same time.
      if (now - it.next() >= DAY_MILLIS) it.remove(); else n++;
    }
    return n;
  }

  // ---- the beat ----

  private void tick() {
    // Updated first so the reported next time moves forward even when this beat is skipped.
    nextAt = System.currentTimeMillis() + INTERVAL_TICKS * 50;
    final String json;
    try {
      json = payload();                                     // reads server state, main thread only
    } catch (RuntimeException e) {
      last = new Last(System.currentTimeMillis(), Result.SKIPPED, 0, "");
      return;
    }
    // The network round trip, up to 25 s with both timeouts, runs off the main thread; json is
    // final, so the task sends exactly the text built here.
    Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> send(json));
  }

  String payload() {
    Server s = Bukkit.getServer();
    Map<String, Object> o = new LinkedHashMap<>();
    o.put("schema", SCHEMA);
    o.put("id", id());
    o.put("plugin", PLUGIN);
    o.put("plugin_version", "0.1.0");
    o.put("server_software", text(serverSoftware(s)));
    o.put("minecraft_version", text(minecraftVersion(Bukkit.getBukkitVersion())));
    o.put("java_version", text(System.getProperty("java.version", "")));
    o.put("os_name", text(System.getProperty("os.name", "")));
    o.put("os_arch", text(System.getProperty("os.arch", "")));
    // A negative value from the server is clamped to 0, as for players_max below.
    o.put("server_port", Math.max(0, s.getPort()));
    o.put("players_online", Bukkit.getOnlinePlayers().size());
    o.put("players_max", Math.max(0, s.getMaxPlayers()));
    o.put("players_24h", players24h(System.currentTimeMillis()));
    o.put("language", plugin.language());
    String tier = plugin.licenseTier();
    o.put("license_tier", tier);
    // Derived from the tier alone: "free" reports "none", and every other tier reports the same
    // fixed provider string.
    o.put("license_provider", tier.equals("free") ? "none" : "polar");
    o.put("license_key_id", null);                          // always null here
    // Whole minutes of JVM uptime, rounded down: 119,999 ms gives 1.
    o.put("uptime_minutes", ManagementFactory.getRuntimeMXBean().getUptime() / 60_000L);
    return json(o);
  }

  private void send(String json) {
    int status = 0;
    Result result;
    HttpURLConnection c = null;
    try {
      c = (HttpURLConnection) new URL(endpoint.toString()).openConnection();
      c.setRequestMethod("POST");
      c.setDoOutput(true);
      c.setConnectTimeout(10_000);
      c.setReadTimeout(15_000);
      c.setRequestProperty("Content-Type", "application/json");
      c.setRequestProperty("Accept", "application/json");
      c.setRequestProperty("User-Agent", "MissionPossible/0.1.0 (stats.example)");
      byte[] body = json.getBytes(StandardCharsets.UTF_8);
      // A fixed length avoids chunked encoding and sends the UTF-8 byte count, which exceeds
      // json.length() when the text has non-ASCII characters.
      c.setFixedLengthStreamingMode(body.length);
      try (OutputStream out = c.getOutputStream()) { out.write(body); }
      status = c.getResponseCode();
      // Any 2xx status, such as 200 or 204, is DELIVERED; a readable non-2xx status, such as 404
      // or 500, is REFUSED and kept.
      result = status / 100 == 2 ? Result.DELIVERED : Result.REFUSED;
    } catch (IOException e) {
      // No usable response, so status stays 0.
      result = Result.NETWORK;
    } finally {
      if (c != null) c.disconnect();                        // no leaked sockets on any path
    }
    last = new Last(System.currentTimeMillis(), result, status, json);
  }

  // ---- pure data shaping ----

  /**
   * The server brand: "Spigot" when the server names itself CraftBukkit (or gives no name) and
   * has org.spigotmc.SpigotConfig on its class path; any other name is reported verbatim.
   */
  static String serverSoftware(Server s) {
    String name;
    try { name = s.getName(); } catch (RuntimeException e) { name = null; }
    boolean spigot;
    try {
      // Passing false only checks that the class is present, without running its static
      // initializer; the server's own class loader is used because that is where the class would
      // be.
      Class.forName("org.spigotmc.SpigotConfig", false, s.getClass().getClassLoader());
      spigot = true;
    } catch (ClassNotFoundException | LinkageError | RuntimeException e) {
      spigot = false;
    }
    String n = name == null ? "" : name.trim();
    // With no name, report Spigot if the class is present and the empty string otherwise.
    if (n.isEmpty()) return spigot ? "Spigot" : "";
    if (n.equalsIgnoreCase("CraftBukkit") && spigot) return "Spigot";
    return n;
  }

  /** "1.21.11-R0.1-SNAPSHOT" bukkit version to the user facing "1.21.11". */
  static String minecraftVersion(String bukkitVersion) {
    if (bukkitVersion == null) return "";
    int dash = bukkitVersion.indexOf('-');
    // The first dash of "1.21.11-R0.1-SNAPSHOT" is at index 7, giving "1.21.11"; a string with no
    // dash, or one starting with a dash, is returned unchanged.
    return dash > 0 ? bukkitVersion.substring(0, dash) : bukkitVersion;
  }

  /** Plain text metadata: trimmed, control characters dropped, at most 64 characters. */
  static String text(String s) {
    StringBuilder b = new StringBuilder();
    String t = s == null ? "" : s.trim();
    // The cap counts kept characters, so a 70 character name keeps its first 64; control
    // characters inside are skipped without counting, e.g. "a", tab, "b" gives "ab".
    for (int i = 0; i < t.length() && b.length() < 64; i++) {
      if (!Character.isISOControl(t.charAt(i))) b.append(t.charAt(i));
    }
    return b.toString();
  }

  /** A flat JSON object; values are strings, numbers, booleans or null. */
  static String json(Map<String, Object> o) {
    StringBuilder b = new StringBuilder("{");
    boolean first = true;
    // Keys come out in the map's iteration order, which for payload's LinkedHashMap is insertion
    // order.
    for (Map.Entry<String, Object> e : o.entrySet()) {
      if (!first) b.append(',');
      first = false;
      quote(b, e.getKey()).append(':');
      Object v = e.getValue();
      if (v == null) {
        b.append("null");
      } else if (v instanceof Number || v instanceof Boolean) {
        // Written unquoted with toString; payload only inserts integral numbers here.
        b.append(v);
      } else {
        // Anything else is written as its quoted String.valueOf text.
        quote(b, String.valueOf(v));
      }
    }
    return b.append('}').toString();
  }

  private static StringBuilder quote(StringBuilder b, String s) {
    b.append('"');
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      // Only the quote and the backslash get a backslash escape; characters below 0x20 become a
      // backslash, "u" and four hex digits (tab gives 0009), and everything else, non-ASCII
      // included, is copied as is.
      if (c == '"' || c == '\\') b.append('\\').append(c);
      else if (c < 0x20) b.append(String.format(Locale.ROOT, "\\u%04x", (int) c));
      else b.append(c);
    }
    return b.append('"');
  }
}
