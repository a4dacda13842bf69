/*
 * Pairs one extended data entity with a single MasterUniquenessError, unlike ErrorEntity which
 * keeps a list of message strings. Only the two-argument constructor exists, so both values are
 * set at creation and can later be replaced through the setters.
 */
package kd.bd.master.vo;

import kd.bd.master.enums.MasterUniquenessError;
import kd.bos.entity.ExtendedDataEntity;

/**
 * 实体数据包校验异常实体
 *
 */
public class ErrorVo {
    //数据包实体
    private ExtendedDataEntity extendedDataEntity;
    //异常提示信息
    private MasterUniquenessError uniquenessError;

    public ExtendedDataEntity getExtendedDataEntity() {
        return extendedDataEntity;
    }

    public void setExtendedDataEntity(ExtendedDataEntity extendedDataEntity) {
        this.extendedDataEntity = extendedDataEntity;
    }

    public MasterUniquenessError getUniquenessError() {
        return uniquenessError;
    }

    public void setUniquenessError(MasterUniquenessError uniquenessError) {
        this.uniquenessError = uniquenessError;
    }

    public ErrorVo(ExtendedDataEntity extendedDataEntity, MasterUniquenessError uniquenessError) {
        this.extendedDataEntity = extendedDataEntity;
        this.uniquenessError = uniquenessError;
    }

}
