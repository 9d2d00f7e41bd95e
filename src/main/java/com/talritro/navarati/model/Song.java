/*
 * Plain serializable record of a song's name, media URL, id and position. Being Serializable lets
 * a list of songs be put in an Intent extra, as the tests' "data" extra does.
 */
package com.talritro.navarati.model;

import java.io.Serializable;

public class Song implements Serializable {
    private String name;
    private String url;
    private int id;
    private int position;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
