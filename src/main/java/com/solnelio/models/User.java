/*
 * Serializable holder for a name and a country. Without a declared serialVersionUID, Java derives
 * one from the class, so changing its members changes it.
 */
package com.solnelio.models;

import java.io.Serializable;

public class User implements Serializable {

    private String name;

    private String country;

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }


}
