// Stand-in for the Kingdee Cosmic platform class kd.bos.algo.DataSet.
package kd.bos.algo;

import java.util.Iterator;

/** A one-pass cursor over rows; iterating it (for-each) reads the rows not yet read. */
public interface DataSet extends Iterable<Row>, Iterator<Row>, AutoCloseable {

    /** A new data set over the rows not yet read; this one is not advanced. */
    DataSet copy();

    @Override
    void close();
}
