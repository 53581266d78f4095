package com.meltavan.a6.finance.business.ca.inf;

import com.meltavan.a6.finance.business.ca.model.ChequePurchase;

/**
 * IChequePurchase .
 *			购买支票接口
 */
public interface IChequePurchase extends IService{

    /**
     * <code>load </code> : 加载购票支票实体
     *
     * @param billGuid     购票单Guid
     * @return 购票实体
     */
    public ChequePurchase load(String billGuid);

}
