package com.melvaza.icm.mtclient;

/**
 *  A project of the MetaTagger server, by name and type.
 */
public class Project {
    private String name;
    private String type;

    /**
     * Both values are kept as given; null is accepted.
     */
    public Project(String name, String type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }
}
