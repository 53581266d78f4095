/*
 * Stand-in for the platform's file servlet: the web application's root folder, as
 * com.meltavan.platform.core.ProductInfo gives it (system property web.realPath), ending with a
 * separator.
 */
package com.meltavan.platform.veng.servlet;

import com.meltavan.platform.core.ProductInfo;

public class FileServlet {

    public static String getWebRootAbsolutePath() {
        return ProductInfo.getWebRealPath();
    }
}
