/*
 * A plain holder of three public strings, apType, localAddress and macAddress, with no logic.
 */
package unnamed;

public class BeaconInfo {
    public String apType;
    public String localAddress;
    public String macAddress;
}
