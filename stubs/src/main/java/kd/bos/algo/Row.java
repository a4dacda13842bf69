// Stand-in for the Kingdee Cosmic platform class kd.bos.algo.Row.
package kd.bos.algo;

import java.math.BigDecimal;
import java.util.Date;

public interface Row {

    Object get(String column);

    Object get(int index);

    String getString(String column);

    Long getLong(String column);

    Integer getInteger(String column);

    Boolean getBoolean(String column);

    BigDecimal getBigDecimal(String column);

    Date getDate(String column);
}
