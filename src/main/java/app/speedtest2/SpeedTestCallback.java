package app.speedtest2;

/**
 * Has no methods. uploadFile's failure path expects a CancellableCallback behind it.
 */
public interface SpeedTestCallback {
}
