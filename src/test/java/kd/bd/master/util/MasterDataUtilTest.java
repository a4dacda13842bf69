/*
 * Checks that MasterDataUtil.getDataPkByType returns a record's pk and 0 for a plain string. Also
 * checks that buildErrMessage turns an exception on a record into an error-level
 * ValidationErrorInfo.
 */
package kd.bd.master.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import kd.bd.master.StandInTestBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.entity.validate.ValidationErrorInfo;
import kd.bos.exception.KDBizException;

/** J7: pk of a record or an id, and the error info built from a refused save. */
class MasterDataUtilTest extends StandInTestBase {

    @Test
    void pkAndErrorInfo() {
        DynamicObject customer = save("bd_customer", "number", "C1");
        assertEquals(customer.getPkValue(), MasterDataUtil.getDataPkByType(customer));
        // A String argument gives 0L, even when it matches the number of the saved customer.
        assertEquals(Long.valueOf(0L), MasterDataUtil.getDataPkByType("C1"));

        ValidationErrorInfo info = MasterDataUtil.buildErrMessage(customer, new KDBizException("编码已存在"), "保存失败");
        assertEquals(customer.getPkValue(), info.getPkValue());
        // The exception's message is kept as is; the "保存失败" argument does not appear in
        // getMessage.
        assertEquals("编码已存在", info.getMessage());
        assertEquals(ErrorLevel.Error, info.getLevel());
    }
}
