/*
 * Defines a contract that turns imported file data held in a context map into a result.
 */
package com.meltavan.a6.ftc.invoice.interfaces;

import java.util.Map;

/**
 * 批量文件导入，文件数据包装，转换。
 */
public interface ImportProcess { 
    public Object process(Map context);
}
