/*
 * Holds one category's fields and fills them from a JSON object. parseFromJson overwrites only the
 * fields whose keys are present and returns the same instance, so it can be chained after the
 * no-argument constructor. position is never read from JSON and changes only through setPosition.
 */
package io.vada.tamashakadeh.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Category extends BaseModel implements Serializable {

    private int id;
    private String title;
    private String icon;
    private String color;
    private String description;
    private float rate;
    private int allWallpapersCount;
    private int type;
    private boolean special;
    private int position;

    public boolean isSpecial() {
        return special;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public Category() {

    }

    /**
     * Leaves rate, special and position at their defaults of 0, false and 0.
     */
    public Category(int id, String title, String icon, String color, String description, int allWallpapersCount, int type) {
        this.id = id;
        this.title = title;
        this.icon = icon;
        this.color = color;
        this.allWallpapersCount = allWallpapersCount;
        this.description = description;
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIcon() {
        return icon;
    }

    public String getColor() {
        return color;
    }

    public int getAllWallpapersCount() {
        return allWallpapersCount;
    }

    public void setAllWallpapersCount(int allWallpapersCount) {
        this.allWallpapersCount = allWallpapersCount;
    }

    public float getRate() {
        return rate;
    }

    /**
     * Absent keys keep the current values, so reusing an instance mixes old and new data. If a
     * value has the wrong type, the getter throws; the exception is printed and rethrown, and
     * fields set before it stay set.
     */
    public Category parseFromJson(JSONObject jsonObject) throws JSONException {
        try {
            if (jsonObject.has("id")) {
                this.id = jsonObject.getInt("id");
            }

            if (jsonObject.has("title")) {
                this.title = jsonObject.getString("title");
            }

            if (jsonObject.has("icon")) {
                this.icon = jsonObject.getString("icon");
            }
            if (jsonObject.has("color")) {
                this.color = jsonObject.getString("color");
            }
            if (jsonObject.has("description")) {
                this.description = jsonObject.getString("description");
            }
            if (jsonObject.has("all_wallpapers_count")) {
                this.allWallpapersCount = jsonObject.getInt("all_wallpapers_count");
            }
            if (jsonObject.has("rate")) {
                // Read as a double and narrowed to float, so any precision beyond float is lost.
                this.rate = (float) jsonObject.getDouble("rate");
            }
            if (jsonObject.has("type")) {
                this.type = jsonObject.getInt("type");
            }

            if (jsonObject.has("is_special")) {
                this.special = jsonObject.getBoolean("is_special");
            }

            return this;

        } catch (JSONException e) {
            e.printStackTrace();
            throw e;
        }

    }

}
