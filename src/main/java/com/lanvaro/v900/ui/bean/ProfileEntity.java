/*
 * Carries one stored profile: a nullable id, a name, an image string, console and mode numbers,
 * the profile JSON text and a recommended flag. Because it is Serializable, it can travel as an
 * Intent extra, which is how the game tests receive the profile opened for editing. It can be
 * built in one call with every field, or built empty and filled through the setters.
 */
package com.lanvaro.v900.ui.bean;

import java.io.Serializable;

/**
 * A stored profile. profile holds a DeviceProfile as JSON; recommended ones come from
 * assets/recommend.json.
 */
public class ProfileEntity implements Serializable {
    /**
     * Boxed, so unlike the other numeric fields it can be null.
     */
    private Long id;
    private String name;
    private String img;
    private int console;
    private int mode;
    /**
     * JSON text, not a parsed object; readers must parse it themselves.
     */
    private String profile;
    private boolean recommended;

    public ProfileEntity(Long id, String name, String img, int console, int mode, String profile,
                         boolean recommended) {
        this.id = id;
        this.name = name;
        this.img = img;
        this.console = console;
        this.mode = mode;
        this.profile = profile;
        this.recommended = recommended;
    }

    public ProfileEntity() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public int getConsole() {
        return console;
    }

    public void setConsole(int console) {
        this.console = console;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public String getProfile() {
        return profile;
    }

    public void setProfile(String profile) {
        this.profile = profile;
    }

    /**
     * getRecommended and isRecommended return the same field.
     */
    public boolean getRecommended() {
        return recommended;
    }

    public boolean isRecommended() {
        return recommended;
    }

    public void setRecommended(boolean recommended) {
        this.recommended = recommended;
    }
}
