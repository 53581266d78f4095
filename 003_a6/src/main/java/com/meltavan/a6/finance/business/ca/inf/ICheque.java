package com.meltavan.a6.finance.business.ca.inf;

import com.meltavan.a6.finance.business.ca.model.Cheque;
import com.meltavan.a6.finance.business.ca.model.CorpStatement;

/**
 * ICheque .
 *			支票接口
 */
public interface ICheque extends IService{
    /**
     * <code>load </code> : 加载支票实体
     *
     * @param billGuid     支票Guid
     * @return 支票实体
     */
    public Cheque load(String billGuid);

    /**
     * Builds a CorpStatement from a Cheque. Saving the result is not part of this signature.
     */
    public CorpStatement convertToCorp(Cheque cheque);
}
