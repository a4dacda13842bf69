// Stand-in for the Kingdee Cosmic platform class kd.bos.trace.Tracer.
package kd.bos.trace;

public class Tracer {

    public static TraceSpan create(String type, String name) {
        return new TraceSpan(type, name);
    }
}
