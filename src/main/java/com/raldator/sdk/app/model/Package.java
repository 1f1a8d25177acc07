/*
 * An immutable gift bag entry: the constructor sets the id, name and info once, and the getters
 * only read them back.
 */
package com.raldator.sdk.app.model;

/**
 * A gift bag the server offers.
 */
public class Package {
    private String id;
    private String name;
    private String info;

    public Package(String id, String name, String info) {
        this.id = id;
        this.name = name;
        this.info = info;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getInfo() {
        return info;
    }
}
