package kd.bd.master.config;

import java.util.List;

/**
 * @description: 基础资料默认配置
 */
public abstract class DefaultConfig {

    /**
     * 获取过滤得字段
     */
    abstract List<String> getExcludeAttributes();

}
