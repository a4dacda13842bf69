// Stand-in for the Kingdee Cosmic platform class kd.bos.dataentity.resource.ResManager.
package kd.bos.dataentity.resource;

import java.util.IllegalFormatException;

public class ResManager {

    /**
     * The text itself, formatted with the args: "{0}", "{1}" ... are replaced by the args;
     * a text without such placeholders but with "%" conversions is given to String.format.
     */
    public static String loadKDString(String text, String resId, String project, Object... args) {
        // resId and project are ignored here; the platform uses them to load the translated text.
        if (text == null || args == null || args.length == 0) {
            return text;
        }
        String result = text;
        boolean replaced = false;
        for (int i = 0; i < args.length; i++) {
            String key = "{" + i + "}";
            if (result.contains(key)) {
                result = result.replace(key, String.valueOf(args[i]));
                replaced = true;
            }
        }
        if (!replaced && result.contains("%")) {
            try {
                result = String.format(result, args);
            } catch (IllegalFormatException e) {
                return text;
            }
        }
        return result;
    }
}
