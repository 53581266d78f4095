/* Stand-in for the platform's session helper: attributes of the launcher's session (com.meltavan.host.Session). */
package com.meltavan.platform.util;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpSession;

import com.meltavan.host.Session;
import com.meltavan.platform.core.ProductInfo;

public class SessUtil {

    public static Object getAttribute(String name) {
        return Session.attribute(name);
    }

    public static void setAttribute(String name, Object value) {
        Session.attribute(name, value);
    }

    /** A value of the web session; the session keeps the signed-in user's id under userID. */
    public static Object getSessionValue(String name) {
        Object v = Session.attribute(name);
        return v == null && "userID".equalsIgnoreCase(name) ? Session.userId() : v;
    }

    /**
     * The web session: its attributes are those of the launcher's session; its servlet context
     * gives real paths under the web root (ProductInfo.getWebRealPath). Other calls are not
     * supported here.
     */
    public static HttpSession getSession() {
        return (HttpSession) proxy(HttpSession.class, new InvocationHandler() {
            public Object invoke(Object p, Method m, Object[] a) {
                String n = m.getName();
                if (n.equals("getAttribute")) {
                    return Session.attribute((String) a[0]);
                }
                if (n.equals("setAttribute")) {
                    Session.attribute((String) a[0], a[1]);
                    return null;
                }
                if (n.equals("removeAttribute")) {
                    Session.attribute((String) a[0], null);
                    return null;
                }
                if (n.equals("getServletContext")) {
                    return proxy(ServletContext.class, new InvocationHandler() {
                        public Object invoke(Object p, Method m, Object[] a) {
                            if (m.getName().equals("getRealPath")) {
                                return ProductInfo.getWebRealPath() + ((String) a[0]).replaceFirst("^[/\\\\]+", "");
                            }
                            throw new UnsupportedOperationException("ServletContext." + m.getName());
                        }
                    });
                }
                throw new UnsupportedOperationException("HttpSession." + n);
            }
        });
    }

    private static Object proxy(Class<?> type, InvocationHandler h) {
        return Proxy.newProxyInstance(SessUtil.class.getClassLoader(), new Class<?>[] { type }, h);
    }
}
