/*
 * Pairs one extended data entity with a list of error messages, so several messages can be kept
 * for one checked entity.
 */
package kd.bd.master.vo;

import java.util.List;

import kd.bos.entity.ExtendedDataEntity;

/**
 * 校验数据异常实体类
 *
 */
public class ErrorEntity {
    //数据包实体
    private ExtendedDataEntity extendedDataEntity;
    //错误提示信息集合
    private List<String> errmsgs;

    public ExtendedDataEntity getExtendedDataEntity() {
        return extendedDataEntity;
    }

    public void setExtendedDataEntity(ExtendedDataEntity extendedDataEntity) {
        this.extendedDataEntity = extendedDataEntity;
    }

    public List<String> getErrmsgs() {
        return errmsgs;
    }

    public void setErrmsgs(List<String> errmsgs) {
        this.errmsgs = errmsgs;
    }

    /**
     * There is no no-argument constructor, and the list is stored as given, so adding through
     * getErrmsgs changes the caller's list.
     */
    public ErrorEntity(ExtendedDataEntity extendedDataEntity, List<String> errmsgs) {
        this.extendedDataEntity = extendedDataEntity;
        this.errmsgs = errmsgs;
    }

}
