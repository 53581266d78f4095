/* Stand-in for the platform's resource helper: finds class-path resources by a Spring pattern. */
package com.meltavan.platform.util;

import java.io.IOException;

import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;

public class RsUtil {

    /** The resources matching a pattern such as "classpath*:dict/Mapping.xml"; none gives an empty array. */
    public static Resource[] findFiles(String pattern) {
        try {
            return new PathMatchingResourcePatternResolver().getResources(pattern);
        } catch (IOException e) {
            throw new IllegalStateException("cannot search " + pattern + ": " + e.getMessage(), e);
        }
    }
}
