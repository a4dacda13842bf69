/*
 * Turns a dot-separated field key into the same path made of display names in one language, read
 * from entity metadata; a segment not found on the main entity is looked up on the base entity of
 * the segment before it.
 */
package kd.bd.master.util;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;

/**
 * @description：多语工具类
 *
 */
public class MultiLangUtil {

    /**
     * Escaped because String.split takes a regular expression, in which a bare dot matches any
     * character.
     */
    private static final String SPLIT_ESC = "\\.";

    private static final char SPLIT = '.';

    public static String getEntityKeyWithLang(String langName, MainEntityType dt, String fieldKey) {
        String[] splitKey = fieldKey.split(SPLIT_ESC);
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < splitKey.length; i++) {
            String curSplitKey = splitKey[i];
            String name = curSplitKey;
            if (builder.length() != 0) {
                builder.append(SPLIT);
            }
            IDataEntityProperty property = dt.findProperty(curSplitKey);
            // The fallback goes one level deep, since the previous segment is resolved on dt
            // itself: for "a.b" with a basedata field a, b comes from a's base entity; otherwise
            // the raw segment is kept.
            if ((property == null) && (i > 0)) {
                IDataEntityProperty preProperty = dt.findProperty(splitKey[i - 1]);
                if (preProperty instanceof BasedataProp) {
                    BasedataProp prop = (BasedataProp) preProperty;
                    MainEntityType baseDt = EntityMetadataCache.getDataEntityType(prop.getBaseEntityId());
                    IDataEntityProperty baseProperty = baseDt.findProperty(curSplitKey);
                    name = baseProperty.getDisplayName().get(langName);
                }
            } else if (property != null) {

                name = property.getDisplayName().get(langName);
            }

            builder.append(name);
        }

        return builder.toString();
    }

}
