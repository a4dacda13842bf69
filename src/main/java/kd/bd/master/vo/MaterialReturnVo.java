/*
 * Carries the ids of materials found to have changed in five separate ways, one set per kind of
 * change, all set by the constructor and read back through getters.
 */
package kd.bd.master.vo;

import java.util.Set;

/**
 * 物料修改校验结果
 */
public class MaterialReturnVo {
    //基本单位或辅助单位被修改的物料
    private Set<Object> materialIds;
    //配置属性被修改的物料
    private Set<Object> configuredcodeMaterialIds;
    //套件被修改的物料
    private Set<Object> suitChangeMaterialIds;
    //套件物料类型被修改的物料
    private Set<Object> materialTypeIds;
    //启用辅助属性被修改的物料
    private Set<Object> isuseauxptyChangeMaterialIds;

    /**
     * The sets are kept as passed, not copied, so later changes the caller makes to them show
     * through the getters, and a null argument stays null.
     */
    public MaterialReturnVo(Set<Object> materialIds, Set<Object> configuredcodeMaterialIds, Set<Object> suitChangeMaterialIds,
                            Set<Object> materialTypeIds, Set<Object> isuseauxptyChangeMaterialIds) {
        this.materialIds = materialIds;
        this.configuredcodeMaterialIds = configuredcodeMaterialIds;
        this.suitChangeMaterialIds = suitChangeMaterialIds;
        this.materialTypeIds = materialTypeIds;
        this.isuseauxptyChangeMaterialIds = isuseauxptyChangeMaterialIds;
    }

    public Set<Object> getMaterialIds() {
        return materialIds;
    }

    public Set<Object> getConfiguredcodeMaterialIds() {
        return configuredcodeMaterialIds;
    }

    public Set<Object> getSuitChangeMaterialIds() {
        return suitChangeMaterialIds;
    }

    public Set<Object> getMaterialTypeIds() {
        return materialTypeIds;
    }

    public Set<Object> getIsuseauxptyChangeMaterialIds() {
        return isuseauxptyChangeMaterialIds;
    }
}
