package com.galridex.reader.entities;

/** One option of an objective question; color marks it right or wrong once answers are shown. */
public class OptionsEntity {

    private final String optionId;
    private final String text;
    private int color;

    public OptionsEntity(String optionId, String text) {
        this.optionId = optionId;
        this.text = text;
    }

    public String getOptionId() {
        return optionId;
    }

    public String getText() {
        return text;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
