/*
 * Immutable name and value pair, with both fields set once by the constructor.
 */
package com.pelribex.print.bean;

public class CrmInfo {
    String name;
    String value;

    public CrmInfo(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
