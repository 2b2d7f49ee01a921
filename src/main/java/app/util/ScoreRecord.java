/*
 * Holds a title, count, score and position as a serializable value object; unset fields keep Java
 * defaults, a null title and zero numbers.
 */
package app.util;

import java.io.Serializable;

public class ScoreRecord implements Serializable {
    private String  title;
    private int     count;
    private double  score;
    private int     position;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setScore(double score) {
        this.score = score;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
