// Stand-in for the Kingdee Cosmic platform class kd.bos.servicehelper.TimeServiceHelper.
package kd.bos.servicehelper;

import java.util.Date;

public class TimeServiceHelper {

    private static Date fixedNow;

    /** The current time, or the time the host fixed. */
    public static Date now() {
        return fixedNow == null ? new Date() : new Date(fixedNow.getTime());
    }

    // set-up for the host

    public static void setNow(Date now) {
        fixedNow = now;
    }
}
