// Stand-in for the Kingdee Cosmic platform class kd.bos.basedataref.BaseDataCheckRefrenceResult.
package kd.bos.basedataref;

public class BaseDataCheckRefrenceResult {
    private boolean refence;
    private RefenceKey refenceKey;

    public BaseDataCheckRefrenceResult() {
    }

    public BaseDataCheckRefrenceResult(boolean refence, RefenceKey refenceKey) {
        this.refence = refence;
        this.refenceKey = refenceKey;
    }

    public boolean isRefence() {
        return refence;
    }

    public void setRefence(boolean refence) {
        this.refence = refence;
    }

    public RefenceKey getRefenceKey() {
        return refenceKey;
    }

    public void setRefenceKey(RefenceKey refenceKey) {
        this.refenceKey = refenceKey;
    }
}
