/*
 * A DataReader that can also report its SourceInfo.
 */
package unnamed;

public interface DataSource extends DataReader {

    SourceInfo getSource();
}
