/*
 * Key/value extra for ActivityLauncher; value must be a String for STRING and a Boolean for
 * BOOLEAN.
 */
package com.meldaro.util.extras;

public class Argument {

    public ArgumentType type;
    public String key;
    public Object value;

    public Argument(ArgumentType type, String key, Object value) {
        this.type = type;
        this.key = key;
        this.value = value;
    }

    public enum ArgumentType {
        STRING,
        BOOLEAN
    }
}
