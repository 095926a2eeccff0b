/*
 * Checked exception that carries a message plus optional details text, read through a Lombok
 * getter.
 */
package com.draralio.apiautomator.exception;

import lombok.Getter;

@Getter
public class DraralioAPIException extends Exception {
    private final String details;

    /**
     * Details stay null.
     */
    public DraralioAPIException(String message) {
        this(message, null);
    }

    public DraralioAPIException(String message, String details) {
        super(message);
        this.details = details;
    }
}
