/*
 * Unchecked, final RuntimeException subclass whose four constructors only pass an optional message
 * and cause to the superclass.
 */
package com.vaadin.external.jsoup;

public final class SerializationException extends RuntimeException {

    public SerializationException() {
    }

    public SerializationException(String msg) {
        super(msg);
    }

    public SerializationException(Throwable cause) {
        super(cause);
    }

    public SerializationException(String msg, Throwable cause) {
        super(msg, cause);
    }

}
