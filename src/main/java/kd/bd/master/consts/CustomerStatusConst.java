package kd.bd.master.consts;

/**
 * 客户状态常量
 */
public class CustomerStatusConst {
    // 正常状态的客户状态主键（bd_customerstatus 的预置数据 id）
    public static final long CUSTOMERSTATUS_NORMAL = 1L;
}
