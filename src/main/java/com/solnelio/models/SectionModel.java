/*
 * Pairs a section label with its list of strings. The getter returns the same list given to the
 * constructor, so changes through either reference show in both.
 */
package com.solnelio.models;

import java.util.ArrayList;

public class SectionModel {
    private String sectionLabel;
    private ArrayList<String> items;

    public SectionModel(String sectionLabel, ArrayList<String> items) {
        this.sectionLabel = sectionLabel;
        this.items = items;
    }

    public String getSectionLabel() {
        return sectionLabel;
    }

    public ArrayList<String> getItemArrayList() {
        return items;
    }

}
