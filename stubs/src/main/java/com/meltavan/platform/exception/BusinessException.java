/* Stand-in for the platform's business exception: a message shown to the user. */
package com.meltavan.platform.exception;

public class BusinessException extends RuntimeException {

    public BusinessException(String message) {
        super(message);
    }
}
