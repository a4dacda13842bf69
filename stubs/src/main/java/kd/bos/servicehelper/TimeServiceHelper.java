// Stand-in for the Kingdee Cosmic platform class kd.bos.servicehelper.TimeServiceHelper.
package kd.bos.servicehelper;

import java.util.Date;

public class TimeServiceHelper {

    /** The current time. */
    public static Date now() {
        return new Date();
    }
}
