/*
 * Lists the supported consoles, each with a numeric id and a display name; the ids don't follow
 * declaration order, so ordinal() differs from getId().
 */
package com.lanvaro.v900.constant;

public enum Consoles {
    PC(1, "PC"), PS3(2, "PS3"), PS4(3, "PS4"),
    XBOX_360(7, "XBox-360"), XBOX_ONE(5, "XBox-one"),
    ANDROID(6, "Android"), SWITCH(4, "Switch");


    private int id;
    private String name;

    Consoles(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
