// Stand-in for the Kingdee Cosmic platform class kd.bos.entity.property.MuliLangTextProp.
package kd.bos.entity.property;

import kd.bos.dataentity.entity.LocaleString;

/** Multi-language text: the value is a LocaleString (language to text). */
public class MuliLangTextProp extends TextProp {
    public MuliLangTextProp(String name) {
        super(name);
    }

    @Override
    public Object getDefaultValue() {
        return new LocaleString();
    }
}
