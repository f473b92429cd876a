/*
 * Holds two int tables indexed by BandwidthTest.Direction ordinal, giving each constant a switch
 * case label.
 */
package app.speedtest;

// Ordinal lookup tables used by switch statements over BandwidthTest.Direction.
public final class DirectionSwitchMap {
    public static final int[] DIRECTION_LABELS = new int[BandwidthTest.Direction.values().length];
    public static final int[] UP_ONLY_LABELS;

    static {
        DIRECTION_LABELS[BandwidthTest.Direction.DOWN.ordinal()] = 1;
        DIRECTION_LABELS[BandwidthTest.Direction.UP.ordinal()] = 2;
        // Only UP is mapped here, to 1; DOWN and any other direction keep 0 and take a switch's
        // default branch.
        UP_ONLY_LABELS = new int[BandwidthTest.Direction.values().length];
        UP_ONLY_LABELS[BandwidthTest.Direction.UP.ordinal()] = 1;
    }
}
