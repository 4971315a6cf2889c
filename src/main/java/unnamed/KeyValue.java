/*
 * Pairs a string key with a string value. Both are set by the constructor and stay public to
 * change.
 */
package unnamed;

public class KeyValue {

    public String key;
    public String value;

    public KeyValue(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
