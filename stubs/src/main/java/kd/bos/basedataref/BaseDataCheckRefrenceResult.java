// Stand-in for the Kingdee Cosmic platform class kd.bos.basedataref.BaseDataCheckRefrenceResult.
package kd.bos.basedataref;

public class BaseDataCheckRefrenceResult {
    private final boolean refence;
    private final RefenceKey refenceKey;

    public BaseDataCheckRefrenceResult(boolean refence, RefenceKey refenceKey) {
        this.refence = refence;
        this.refenceKey = refenceKey;
    }

    public boolean isRefence() {
        return refence;
    }

    public RefenceKey getRefenceKey() {
        return refenceKey;
    }
}
