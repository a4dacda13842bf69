// Stand-in for the Kingdee Cosmic platform class kd.bos.trace.TraceSpan.
package kd.bos.trace;

/** A span that records nothing; closing it does nothing. */
public class TraceSpan implements AutoCloseable {

    private final String type;
    private final String name;

    public TraceSpan(String type, String name) {
        this.type = type;
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    @Override
    public void close() {
    }
}
