/*
 * Holds the text of one spinner row; OneFragment reads it back as the selected city.
 */
package com.evtania.Model;

/**
 * One row of CustomSpinnerAdapter.
 */
public class CustomSpinnerModel {

    private String text;

    public CustomSpinnerModel(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
