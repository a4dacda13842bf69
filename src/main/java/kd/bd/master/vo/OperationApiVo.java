/*
 * Reports one record's operation outcome as id, number, message and success, all set once by the
 * constructor and kept as strings. success is text, so checking it takes a string comparison with
 * "true".
 */
package kd.bd.master.vo;

/**
 * 单据操作结果
 */
public class OperationApiVo {
    //数据主键
    private String id;
    //数据编码
    private String number;
    //错误信息
    private String message;
    //是否成功："true"/"false"
    private String success;

    public OperationApiVo(String id, String number, String message, String success) {
        this.id = id;
        this.number = number;
        this.message = message;
        this.success = success;
    }

    public String getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }

    public String getMessage() {
        return message;
    }

    public String getSuccess() {
        return success;
    }
}
