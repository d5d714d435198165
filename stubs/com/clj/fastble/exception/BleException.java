// Stand-in replacement for the com.clj.fastble library, written for this project.
package com.clj.fastble.exception;

/** Why a BLE operation failed: a code and a description. */
public class BleException {
    public static final int ERROR_CODE_TIMEOUT = 100;
    public static final int ERROR_CODE_GATT = 101;
    public static final int ERROR_CODE_OTHER = 102;

    private final int code;
    private final String description;

    /**
     * This class is concrete here. FastBle's BleException is abstract and is used through
     * subclasses such as GattException.
     */
    public BleException(int code, String description) {
        this.code = code;
        this.description = description;
    }

    @Override
    public String toString() {
        return "BleException { code=" + code + ", description='" + description + "' }";
    }
}
