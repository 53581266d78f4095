/* Stand-in for the platform's key maker: a new unique key (the platform's key generator, SimpleKey). */
package com.meltavan.platform.core;

import com.meltavan.platform.keygen.SimpleKey;

public class Guid {

    public static String g() {
        return SimpleKey.getInstance().genKey();
    }
}
