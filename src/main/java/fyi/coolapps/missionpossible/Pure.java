/*
 * Holds the plugin's calculations without server calls: reset parsing, period start and end,
 * target generation and rounding, mission picking, reward scaling and text formatting. Missions
 * turns a parsed Reset and the current time into the running period's start and end, then uses
 * target, nice, left and pick when assigning. percent, crossed, clock and number serve the display
 * and the placeholders. Every method is static and depends only on its arguments and the Random
 * passed in.
 */
package fyi.coolapps.missionpossible;

import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * All the arithmetic of the plugin, without touching Bukkit: resets, targets,
 * percentages...
 */
final class Pure {

    private Pure() {
    }

    /**
     * Sets the order of every loop over periods; these strings are also the period keys that every
     * method here compares against.
     */
    static final String[] PERIODS = {"daily", "weekly", "monthly"};

    /** A reset: its "HH:mm" time plus the weekday (weekly) or the day of the month (monthly). */
    static final class Reset {

        /**
         * Fields that do not apply to the period stay null or 0.
         */
        final DayOfWeek weekday; // weekly only
        final int monthDay;      // monthly only
        final LocalTime time;

        Reset(DayOfWeek weekday, int monthDay, LocalTime time) {
            this.weekday = weekday;
            this.monthDay = monthDay;
            this.time = time;
        }
    }

    /** Parses "HH:mm", "MONDAY 00:00" or "1 00:00"; null when it is not understood. */
    static Reset reset(String period, String raw) {
        if (raw == null) {
            return null;
        }
        // The time is always the last token; for example, "MONDAY 8:30" splits into two parts, and
        // the padded "08:30" is parsed.
        String[] parts = raw.trim().split("\\s+");
        try {
            LocalTime time = LocalTime.parse(pad(parts[parts.length - 1]));
            if (period.equals("daily")) {
                return parts.length == 1 ? new Reset(null, 0, time) : null;
            }
            if (parts.length != 2) {
                return null;
            }
            if (period.equals("weekly")) {
                return new Reset(weekday(parts[0]), 0, time);
            }
            int day = Integer.parseInt(parts[0]);
            // Only days 1 to 28 are accepted, so the reset day exists in every month.
            return day >= 1 && day <= 28 ? new Reset(null, day, time) : null;
        } catch (RuntimeException e) {
            // A failed time, day number or weekday name all end here as null.
            return null;
        }
    }

    private static String pad(String t) {
        // Only a four-character value is padded, so "9:15" becomes "09:15".
        return t.length() == 4 ? "0" + t : t; // from "0:00" to "00:00"
    }

    private static DayOfWeek weekday(String word) {
        String w = word.trim().toUpperCase(Locale.ROOT);
        String[] es = {"LUNES", "MARTES", "MIERCOLES", "JUEVES", "VIERNES", "SABADO", "DOMINGO"};
        // É and Á are flattened so that MIÉRCOLES and SÁBADO match; index 0 maps to DayOfWeek 1,
        // Monday.
        String plain = w.replace('É', 'E').replace('Á', 'A');
        for (int i = 0; i < es.length; i++) {
            if (es[i].equals(plain)) {
                return DayOfWeek.of(i + 1);
            }
        }
        return DayOfWeek.valueOf(w); // "MONDAY"; everything else -> IllegalArgumentException
    }

    /** When the current period started at time {@code now}. */
    static ZonedDateTime start(String period, Reset r, ZonedDateTime now) {
        ZonedDateTime s;
        if (period.equals("daily")) {
            // Today's reset time is used unless it is still ahead of now, in which case
            // yesterday's is used; for example, reset 06:00 checked at 05:00 gives yesterday
            // 06:00.
            s = now.with(r.time).withSecond(0).withNano(0);
            if (s.isAfter(now)) {
                s = s.minusDays(1);
            }
        } else if (period.equals("weekly")) {
            // previousOrSame gives today or the last matching weekday; if the reset time on that
            // day is still ahead, the week before is used.
            s = now.with(TemporalAdjusters.previousOrSame(r.weekday)).with(r.time).withSecond(0).withNano(0);
            if (s.isAfter(now)) {
                s = s.minusWeeks(1);
            }
        } else {
            // withDayOfMonth cannot fail here, since monthDay is at most 28.
            LocalDate d = now.toLocalDate().withDayOfMonth(r.monthDay);
            s = ZonedDateTime.of(d, r.time, now.getZone());
            if (s.isAfter(now)) {
                s = ZonedDateTime.of(d.minusMonths(1), r.time, now.getZone());
            }
        }
        return s;
    }

    /** When that same period is over. */
    static ZonedDateTime end(String period, ZonedDateTime start) {
        if (period.equals("daily")) {
            // Ends are added in the zone's calendar, so a day across a daylight-saving change can
            // last 23 or 25 hours.
            return start.plusDays(1);
        }
        return period.equals("weekly") ? start.plusWeeks(1) : start.plusMonths(1);
    }

    static long startMillis(String period, Reset r, long now, ZoneId zone) {
        return start(period, r, ZonedDateTime.ofInstant(Instant.ofEpochMilli(now), zone)).toInstant().toEpochMilli();
    }

    static long endMillis(String period, long start, ZoneId zone) {
        return end(period, ZonedDateTime.ofInstant(Instant.ofEpochMilli(start), zone)).toInstant().toEpochMilli();
    }

    /**
     * Rounds a generated goal to a "nice" number instead of clutter: 50, 240, 1,700,
     * 2,300... The precision depends on the magnitude.
     */
    static int nice(double n) {
        // Examples: 17 stays 17, 123 becomes 125, 237 becomes 240, 1,735 becomes 1,740, and 14,260
        // becomes 14,300.
        if (n < 1) {
            return 1;
        }
        if (n < 20) {
            return (int) Math.max(1, Math.round(n));
        }
        if (n < 200) {
            return (int) Math.round(n / 5) * 5;
        }
        if (n < 2000) {
            return (int) Math.round(n / 10) * 10;
        }
        if (n < 20000) {
            return (int) Math.round(n / 100) * 100;
        }
        return (int) Math.round(n / 1000) * 1000;
    }

    /**
     * Personal target of one player for one base goal. Only goals of 5 or more vary,
     * by up to {@code percent}% either way. {@code share} is the fraction of the
     * period that remains (mid-period assignment).
     */
    static int target(int base, int percent, double share, Random random) {
        if (base < 5) {
            return base;
        }
        // f is spread evenly within 1 ± percent/100. For example, base 100, percent 20 and
        // nextDouble 0.75 give f = 1.1, so with share 1 the result is nice(110) = 110.
        double f = 1 + (random.nextDouble() * 2 - 1) * Math.max(0, percent) / 100.0;
        // share is clamped to 0.05..1, so even a very late assignment keeps at least 5% of the
        // base before rounding.
        return Math.max(1, nice(base * f * Math.max(0.05, Math.min(1.0, share))));
    }

    /** Fraction (0..1) of the period still in front, measured at {@code now}. */
    static double left(long start, long end, long now) {
        if (end <= start) {
            return 1.0;
        }
        // For example, start 0, end 100 and now 30 give 0.7; a now past the end gives 0.
        return Math.max(0, Math.min(1, (double) (end - now) / (end - start)));
    }

    /**
     * Picks a mission from the pool: it tries to avoid the recently done ones and
     * the ones already taken.
     */
    static String pick(List<String> candidates, Collection<String> recent, Collection<String> taken, Random random) {
        if (candidates.isEmpty()) {
            return null;
        }
        List<String> best = new ArrayList<>();
        List<String> fresh = new ArrayList<>();
        for (String c : candidates) {
            if (recent.contains(c)) {
                continue;
            }
            fresh.add(c);
            if (!taken.contains(c)) {
                best.add(c);
            }
        }
        // Preference order: neither recent nor taken, then not recent, then any candidate.
        List<String> from = !best.isEmpty() ? best : !fresh.isEmpty() ? fresh : candidates;
        return from.get(random.nextInt(from.size()));
    }

    /**
     * Scale factor {@code hours / base}, kept between 0.5x and 3x; 1 when it is off
     * or either value is not positive.
     */
    static double scale(double hours, double base, boolean on) {
        if (!on || base <= 0 || hours <= 0) {
            return 1.0;
        }
        // For example, 12 hours with base 4 gives 3.0, and 1 hour with base 4 is raised to 0.5.
        return Math.max(0.5, Math.min(3.0, hours / base));
    }

    /** Base amounts scaled by {@link #scale}, never less than 1. */
    static int amount(int base, double factor) {
        // For example, base 10 with factor 0.5 gives 5, and base 1 with factor 0.5 stays 1.
        return (int) Math.max(1, Math.round(base * factor));
    }

    static String number(long n, String language) {
        String s = String.format(Locale.ROOT, "%,d", n);
        // Locale.ROOT grouping uses commas; for "es" they become dots, so 1234567 shows as
        // 1.234.567.
        return language.equals("es") ? s.replace(',', '.') : s;
    }

    /** Remaining time in the highest unit: "4d 3h", "3h 12m" or "12m". */
    static String clock(long millis) {
        // Works in whole minutes: 100,000,000 ms is 1666 minutes and shows "1d 3h", while 45
        // minutes shows "45m".
        long m = Math.max(0, millis) / 60000;
        long d = m / 1440;
        long h = (m / 60) % 24;
        long mm = m % 60;
        if (d > 0) {
            return d + "d " + h + "h";
        }
        return h > 0 ? h + "h " + mm + "m" : mm + "m";
    }

    static int percent(long progress, long target) {
        if (target <= 0) {
            return 100;
        }
        // Integer division rounds down, so 199 of 200 gives 99.
        return (int) Math.min(100, Math.max(0, progress * 100 / target));
    }

    /**
     * The ActionBar percentage tier crossed when going from {@code before} to
     * {@code after}: 0 while it stays in the same tier, otherwise the tier.
     * {@code every <= 0} disables it and reaching 100% is left out.
     */
    static int crossed(long before, long after, long target, int every) {
        if (every <= 0 || target <= 0) {
            return 0;
        }
        int a = percent(before, target) / every;
        int b = percent(after, target) / every;
        // For example, with target 200 and every 25, going from 40 (20%, tier 0) to 110 (55%, tier
        // 2) returns 50.
        return b > a && percent(after, target) < 100 ? b * every : 0;
    }

    /** First letter in capitals: "diaria" -> "Diaria". */
    static String capital(String s) {
        return s == null || s.isEmpty() ? "" : s.substring(0, 1).toUpperCase(Locale.ROOT) + s.substring(1);
    }
}
