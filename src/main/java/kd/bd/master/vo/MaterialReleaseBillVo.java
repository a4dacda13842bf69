/*
 * Carries the inputs of a material release bill: a control strategy string, a proposer string and
 * a list of DynamicObject rows. With only the implicit constructor, every field starts null until
 * its setter is called.
 */
package kd.bd.master.vo;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * @description：物料发放单数据
 *
 */
public class MaterialReleaseBillVo {

    //管控策略
    private String ctrlstrategy;

    //申请人
    private String proposer;

    //单据数据
    private List<DynamicObject> datas;

    public String getCtrlstrategy() {
        return ctrlstrategy;
    }

    public void setCtrlstrategy(String ctrlstrategy) {
        this.ctrlstrategy = ctrlstrategy;
    }

    public List<DynamicObject> getDatas() {
        return datas;
    }

    public void setDatas(List<DynamicObject> datas) {
        this.datas = datas;
    }

    public String getProposer() {
        return proposer;
    }

    public void setProposer(String proposer) {
        this.proposer = proposer;
    }
}
