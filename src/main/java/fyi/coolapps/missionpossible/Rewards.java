/*
 * Works out and hands out the prize for a finished mission. preview scales the configured xp and
 * item amounts by one multiplier, built from the mission's hours against its period's base hours
 * and from the player's rank. give rolls one item from the weighted pool and the optional stone
 * prizes, and gives the xp. It then pushes the items into the inventory, parks what does not fit
 * in the player's pending list and sends the result through tell. claim later retries the parked
 * items; both give and claim set dirty so the store writes the change. One shared Random drives
 * the item draw and the stone chances.
 */
package fyi.coolapps.missionpossible;

import java.util.Random;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

// Prizes for finished missions, scaled by the mission's hours and the player's rank.
final class Rewards {

    // What a mission pays before the item draw: xp, stone amounts and the weighted item pool.
    static final class Preview {
        int xp;
        /**
         * How many protection blocks a win gives; stays zero unless Pro is on, the reward has a
         * protection prize and the ProtectionStones hook is present.
         */
        int protection;
        /**
         * Same as protection, for the Mobpocalypse stone prize and its hook.
         */
        int safeStone;
        final java.util.List<Line> pool = new java.util.ArrayList<Line>();
    }

    // One item the dice can land on.
    static final class Line {
        final Material material;
        final int amount;
        /**
         * Relative chance: in a pool with weights 3 and 1, the first line is picked three times
         * out of four.
         */
        final int weight;

        Line(Material material, int amount, int weight) {
            this.material = material;
            this.amount = amount;
            this.weight = weight;
        }
    }

    private final MissionPossible plugin;

    private final Random random = new Random();

    Rewards(MissionPossible plugin) {
        this.plugin = plugin;
    }

    /**
     * Baseline hours per period (daily 1, weekly 5, any other period 24), passed with the
     * mission's own hours to Pure.scale.
     */
    static double baseHours(String period) {
        return period.equals("daily") ? 1 : (period.equals("weekly") ? 5 : 24);
    }

    // What this player's mission would pay; nothing is drawn here.
    Preview preview(Player player, Store.Active active) {
        Settings s = plugin.settings();
        Settings.Reward reward = s.rewards.get(active.period);
        Preview preview = new Preview();
        // A period with no reward entry pays nothing: zero xp and an empty pool.
        if (reward == null) {
            return preview;
        }
        // One multiplier serves xp and every item amount: the hours factor times the rank
        // multiplier, which Settings clamps to 0..10.
        double mult = Pure.scale(active.hours, baseHours(active.period), s.scaleByHours)
                * plugin.rank(player).multiplier;
        // Zero xp skips Pure.amount, so an unset reward stays at exactly zero.
        preview.xp = reward.xp == 0 ? 0 : Pure.amount(reward.xp, mult);
        for (Settings.Prize prize : reward.pool) {
            Material material = Material.matchMaterial(prize.item);
            if (material == null) {
                continue; // This server's Minecraft lacks the item.
            }
            // Capped at nine full stacks: a 64-stack block tops out at 576, a 16-stack item at
            // 144.
            int amount = Math.min(material.getMaxStackSize() * 9, Pure.amount(prize.amount, mult));
            preview.pool.add(new Line(material, amount, prize.weight));
        }
        // Stone amounts stay zero without Pro or the matching hook, so give never rolls for them.
        if (plugin.pro()) {
            if (reward.protection != null && plugin.hooks().protectionStones()) {
                preview.protection = reward.protection.amount;
            }
            if (reward.mobpocalypse != null && plugin.hooks().mobpocalypse()) {
                preview.safeStone = reward.mobpocalypse.amount;
            }
        }
        return preview;
    }

    // Draws and hands out the prize of a finished mission, then tells the player what was won.
    void give(Player player, Store.Active active, Store.Player data) {
        Settings s = plugin.settings();
        Settings.Reward reward = s.rewards.get(active.period);
        // Pays the same amounts preview reports; only the dice rolls below are new.
        Preview preview = preview(player, active);
        java.util.List<ItemStack> loot = new java.util.ArrayList<ItemStack>();

        Line prize = draw(preview.pool);
        if (prize != null) { // Split into stacks of the material's maximum size.
            int amount = prize.amount;
            // Splits the amount into inventory stacks: 150 of a 64-stack item becomes 64, 64 and
            // 22.
            while (amount > 0) {
                int give = Math.min(amount, prize.material.getMaxStackSize());
                loot.add(new ItemStack(prize.material, give));
                amount -= give;
            }
        }
        boolean protectionWon = false;
        boolean stoneWon = false;
        // chance is a percent: nextInt(100) yields 0..99, so chance 30 wins 30 rolls in 100 and
        // chance 100 always wins.
        if (reward != null && preview.protection > 0 && random.nextInt(100) < reward.protection.chance) {
            ItemStack ps = plugin.hooks().protectionStone(reward.protection.kind);
            if (ps != null) {
                ps.setAmount(preview.protection);
                loot.add(ps);
                protectionWon = true;
            } else {
                plugin.getLogger().info("A mission's protection block (" + reward.protection.kind
                        + ") was left out: ProtectionStones has no such block.");
            }
        }
        if (reward != null && preview.safeStone > 0 && random.nextInt(100) < reward.mobpocalypse.chance) {
            // Given through the console command.
            String line = "mobpocalypse stone give " + player.getName() + " "
                    + reward.mobpocalypse.kind + " " + preview.safeStone;
            // stoneWon follows the dispatch result, so the message only names the stone when the
            // command went through.
            stoneWon = Bukkit.dispatchCommand(Bukkit.getConsoleSender(), line);
        }
        if (preview.xp > 0) {
            player.giveExp(preview.xp);
        }

        // What does not fit in the inventory waits to be claimed later.
        boolean inventoryFull = false;
        for (ItemStack item : loot) {
            // addItem returns the part it could not place; each leftover stack is kept in pending
            // for claim.
            for (ItemStack left : player.getInventory().addItem(item).values()) {
                data.pending.add(left);
                inventoryFull = true;
            }
        }
        if (inventoryFull) {
            // Only marks the data; Store writes it on its next save.
            data.dirty = true;
        }

        if (plugin.pro()) {
            for (String raw : s.commands) {
                // Placeholders are filled first; then a leading slash is cut because console
                // dispatch takes the bare command, and blank results are skipped.
                String command = raw.replace("{player}", player.getName())
                        .replace("{period}", active.period)
                        .replace("{mission}", active.id).trim();
                if (command.startsWith("/")) {
                    command = command.substring(1);
                }
                if (!command.isEmpty()) {
                    Bukkit.dispatchCommand(Bukkit.getConsoleSender(), command);
                }
            }
        }

        // Stone counts are shown only when they were actually given, so a lost roll or a failed
        // command shows nothing.
        tell(player, active, preview.xp, prize, protectionWon ? preview.protection : 0, stoneWon ? preview.safeStone : 0);
        if (inventoryFull) {
            player.sendMessage(plugin.messages().line("prize.no-room"));
        }
    }

    // Weighted random pick from the pool; null when no line has weight.
    private Line draw(java.util.List<Line> pool) {
        // Example: weights 5, 3, 2 give total 10; a roll of 6 passes the first line (6-5=1) and
        // stops at the second (1-3=-2).
        int total = 0;
        for (Line line : pool) {
            total += line.weight;
        }
        // An empty or weightless pool means no item prize; nextInt would also throw on a zero
        // bound.
        if (total <= 0) {
            return null;
        }
        int roll = random.nextInt(total);
        for (Line line : pool) {
            roll -= line.weight;
            if (roll < 0) {
                return line;
            }
        }
        return pool.get(pool.size() - 1);
    }

    // Sends the prize message as components, with the item as its own piece.
    private void tell(Player player, Store.Active active, int xp, Line prize, int protection, int safe) {
        Messages messages = plugin.messages();
        java.util.List<BaseComponent> line = new java.util.ArrayList<BaseComponent>();
        add(line, messages.line("prize.got",
                "period", plugin.words().period(active.period),
                "word", plugin.words().word(active.period),
                "xp", plugin.words().number(xp)));
        if (prize != null) {
            add(line, messages.raw("prize.and"));
            // The item is its own component from Books.item, and its amount follows as plain text
            // in the prize colour.
            line.add(Books.item(prize.material, messages.raw("prize.color")));
            add(line, messages.raw("prize.color") + " x" + prize.amount);
        }
        if (protection > 0) {
            add(line, messages.raw("prize.and-protection", "n", protection));
        }
        if (safe > 0) {
            add(line, messages.raw("prize.and-safe-stone", "n", safe));
        }
        add(line, messages.raw("prize.end"));
        // All pieces go out together as one chat message.
        player.spigot().sendMessage(line.toArray(new BaseComponent[0]));
    }

    // Appends legacy-coded text as components.
    private static void add(java.util.List<BaseComponent> line, String text) {
        // fromLegacyText splits colour-coded text into components that keep those colours.
        for (BaseComponent each : TextComponent.fromLegacyText(text)) {
            line.add(each);
        }
    }

    // Moves pending items into the inventory; returns how many stacks still wait, or -1 if none were pending.
    int claim(Player player, Store.Player data) {
        // -1 tells "nothing was pending" apart from 0, "everything was claimed".
        if (data.pending.isEmpty()) {
            return -1;
        }
        java.util.List<ItemStack> left = new java.util.ArrayList<ItemStack>();
        for (ItemStack item : data.pending) {
            left.addAll(player.getInventory().addItem(item).values());
        }
        // Pending is replaced by what still did not fit, and the data is marked for saving.
        data.pending.clear();
        data.pending.addAll(left);
        data.dirty = true;
        return left.size();
    }
}
