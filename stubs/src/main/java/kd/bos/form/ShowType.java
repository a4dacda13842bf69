// Stand-in for the Kingdee Cosmic platform class kd.bos.form.ShowType.
package kd.bos.form;

public enum ShowType {
    Modal
}
