/*
 * Builds the start-up banner text from a version and a tier, either as a multi-line block or as a
 * single line joined by separators.
 */
package fyi.coolapps.missionpossible;

/** Start-up banner text. */
final class Banner {

    private Banner() {}

    /** Multi-line banner. */
    static String art(String version, String tier) {
        return "\nMission Possible " + version + " | " + tier + "\nplugins.example";
    }

    /** Single-line banner. */
    static String line(String version, String tier) {
        return "Mission Possible " + version + " | " + tier + " | plugins.example";
    }
}
