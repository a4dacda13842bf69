// Stand-in for the Kingdee Cosmic platform class kd.bos.trace.TraceSpan.
package kd.bos.trace;

/** A span that records nothing; closing it does nothing. */
public class TraceSpan implements AutoCloseable {

    public TraceSpan(String type, String name) {
    }

    @Override
    public void close() {
    }
}
