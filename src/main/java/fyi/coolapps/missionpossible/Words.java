/*
 * Puts missions into words in the configured language: a goal as a sentence, its short label,
 * numbers, period names and the end date. The texts come from the message file; a thing without
 * its own thing.<name> text is written as its name with spaces.
 */
package fyi.coolapps.missionpossible;

import java.time.Instant;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

/** The wording of missions. */
final class Words {

    private final Messages messages;
    private final Settings settings;

    Words(Messages messages, Settings settings) {
        this.messages = messages;
        this.settings = settings;
    }

    /** The goal as a sentence, such as "Mine 20 iron ore in the Nether". */
    String goal(Catalog.Goal g, int target) {
        StringBuilder s = new StringBuilder(messages.raw("goal." + g.type,
                "n", number(target), "thing", thing(g.type, g.thing)));
        if (g.where != null) s.append(messages.raw("phrase." + g.where));
        if (g.with != null) s.append(messages.raw("phrase.with", "thing", thing("with", g.with)));
        if (g.enchant != null) s.append(messages.raw("phrase.enchant", "enchant", thing("enchant", g.enchant)));
        return s.toString();
    }

    /** A short name for the goal, such as "Iron ore". */
    String label(Catalog.Goal g) {
        String key = "label." + g.type;
        return messages.has(key) ? messages.raw(key) : Pure.capital(thing(g.type, g.thing));
    }

    /** A thing's name: thing.<type>-<name>, else thing.<name>, else the name with spaces. */
    private String thing(String type, String name) {
        if (name == null) return "";
        for (String key : new String[] {"thing." + type + "-" + name, "thing." + name}) {
            if (messages.has(key)) return messages.raw(key);
        }
        return name.replace('_', ' ');
    }

    /** A number with the language's grouping. */
    String number(long n) {
        return Pure.number(n, settings.language);
    }

    /** The period's name with a capital: "Daily", "Diaria". */
    String period(String period) {
        return Pure.capital(word(period));
    }

    /** The period's name: "daily", "diaria". */
    String word(String period) {
        return messages.raw("period." + period);
    }

    /** The date and the time of that instant in the configured zone. */
    String[] end(long millis) {
        ZonedDateTime at = ZonedDateTime.ofInstant(Instant.ofEpochMilli(millis), settings.zone);
        Locale locale = Locale.forLanguageTag(settings.language);
        return new String[] {
            DateTimeFormatter.ofPattern(messages.raw("format.date"), locale).format(at),
            DateTimeFormatter.ofPattern(messages.raw("format.time"), locale).format(at)};
    }
}
