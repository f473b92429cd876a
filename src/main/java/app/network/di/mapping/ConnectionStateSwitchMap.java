package app.network.di.mapping;

import app.teleport.ping.ConnectionState;

// Ordinal lookup table used by switch statements over ConnectionState.
public final class ConnectionStateSwitchMap {
    /**
     * Sized by the enum, so a ConnectionState constant not listed below keeps 0 and takes a switch's
     * default branch.
     */
    public static final int[] $SwitchMap$app$teleport$ping$ConnectionState = new int[ConnectionState.values().length];

    static {
        // Case labels 1 to 4 follow this assignment order, not ConnectionState declaration order.
        $SwitchMap$app$teleport$ping$ConnectionState[ConnectionState.UNKNOWN.ordinal()] = 1;
        $SwitchMap$app$teleport$ping$ConnectionState[ConnectionState.LOSING.ordinal()] = 2;
        $SwitchMap$app$teleport$ping$ConnectionState[ConnectionState.OK.ordinal()] = 3;
        $SwitchMap$app$teleport$ping$ConnectionState[ConnectionState.LOST.ordinal()] = 4;
    }
}
