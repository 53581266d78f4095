package com.meltavan.a6.finance.business.ca.inf;

import com.meltavan.a6.finance.business.model.BaseModel;

/**
 * IService .
 *			业务服务抽象接口
 */
public interface IService {
    /**
     * <code>save </code> : 保存业务实体对象
     *
     * @param obj     业务实体对象
     * @return 是否保存成功
     */
    public boolean save(BaseModel obj);
}
