/* Stand-in for the platform message library: the publishing application's description. */
package com.melvaza.message100;

public class TApplicationInfo {
    private final String description;

    public TApplicationInfo(int id, int major, int minor, int patch, String description, String extra) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
