/*
 * Contract for services that save a BaseModel, returning a boolean.
 */
package com.meltavan.a6.finance.business.inf;

import com.meltavan.a6.finance.business.model.BaseModel;

public interface IService {
     boolean save(BaseModel model);
}
