/*
 * Stand-in for the platform's product information: the web application's root folder, from the
 * system property web.realPath (default the working directory), ending with a separator, and the
 * product's settings, from system properties.
 */
package com.meltavan.platform.core;

import java.io.File;

public class ProductInfo {

    public static String getWebRealPath() {
        String path = System.getProperty("web.realPath", new File("").getAbsolutePath());
        return path.endsWith(File.separator) ? path : path + File.separator;
    }

    /** A setting of the product (e.g. formula_calc_model): the system property of that name; null when not set. */
    public static String getString(String key) {
        return System.getProperty(key);
    }
}
