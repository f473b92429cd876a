package app.network.di.mapping;

import app.network.link.LinkStatus;

// Ordinal lookup table used by switch statements over LinkStatus.
public final class ConnectionStateSwitchMap {
    /**
     * Sized by the enum, so a LinkStatus constant not listed below keeps 0 and takes a switch's
     * default branch.
     */
    public static final int[] $SwitchMap$app$network$link$LinkStatus = new int[LinkStatus.values().length];

    static {
        // Case labels 1 to 4 follow this assignment order, not LinkStatus declaration order.
        $SwitchMap$app$network$link$LinkStatus[LinkStatus.UNKNOWN.ordinal()] = 1;
        $SwitchMap$app$network$link$LinkStatus[LinkStatus.LOSING.ordinal()] = 2;
        $SwitchMap$app$network$link$LinkStatus[LinkStatus.OK.ordinal()] = 3;
        $SwitchMap$app$network$link$LinkStatus[LinkStatus.LOST.ordinal()] = 4;
    }
}
