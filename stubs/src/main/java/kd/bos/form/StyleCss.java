// Stand-in for the Kingdee Cosmic platform class kd.bos.form.StyleCss.
package kd.bos.form;

/** Only the width is read back; the height is accepted and not kept. */
public class StyleCss {

    private String width;

    public String getWidth() {
        return width;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public void setHeight(String height) {
    }
}
