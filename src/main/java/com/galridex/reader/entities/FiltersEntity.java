/*
 * Holds a filter choice's label and count, which are fixed at construction, plus a mutable checked
 * flag and a language key.
 */
package com.galridex.reader.entities;

/** One choice of a list filter (a store filter value or a caption language), with its tick. */
public class FiltersEntity implements java.io.Serializable {

    private String label;
    private int count;
    private boolean checked;
    private String languageKey;

    public FiltersEntity(String label, int count) {
        this.label = label;
        this.count = count;
        // Starts as an empty string rather than null, so getLanguageKey returns a non-null value
        // unless setLanguageKey is given null.
        this.languageKey = "";
    }

    public String getLabel() {
        return label;
    }

    public int getCount() {
        return count;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /**
     * Flips the tick in place, so false becomes true; calling it twice restores the original
     * state.
     */
    public void toggleChecked() {
        checked = !checked;
    }

    public String getLanguageKey() {
        return languageKey;
    }

    public void setLanguageKey(String languageKey) {
        this.languageKey = languageKey;
    }
}
