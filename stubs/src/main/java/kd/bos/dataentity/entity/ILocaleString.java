// Stand-in for the Kingdee Cosmic platform class kd.bos.dataentity.entity.ILocaleString.
package kd.bos.dataentity.entity;

public interface ILocaleString {
    String getLocaleValue();

    void setLocaleValue(String value);
}
