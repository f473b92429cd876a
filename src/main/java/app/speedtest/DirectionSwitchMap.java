package app.speedtest;

// Ordinal lookup tables used by switch statements over BandwidthTest.Direction.
public final class DirectionSwitchMap {
    public static final int[] $SwitchMap$app$speedtest$SpeedTestViewModel$Direction = new int[BandwidthTest.Direction.values().length];
    /**
     * Table for a second switch. Only UP gets label 1, so DOWN reads 0 and takes that switch's
     * default branch.
     */
    public static final int[] $SwitchMap$app$speedtest$SpeedTestViewModel$Direction$;

    static {
        $SwitchMap$app$speedtest$SpeedTestViewModel$Direction[BandwidthTest.Direction.DOWN.ordinal()] = 1;
        $SwitchMap$app$speedtest$SpeedTestViewModel$Direction[BandwidthTest.Direction.UP.ordinal()] = 2;
        // A final static field is assigned exactly once, here, after the first table is filled.
        $SwitchMap$app$speedtest$SpeedTestViewModel$Direction$ = new int[BandwidthTest.Direction.values().length];
        $SwitchMap$app$speedtest$SpeedTestViewModel$Direction$[BandwidthTest.Direction.UP.ordinal()] = 1;
    }
}
