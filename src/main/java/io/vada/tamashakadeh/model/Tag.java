/*
 * Holds a category id and name read from a JSON string; fromJson sets only the keys that are
 * present and returns this instance.
 */
package io.vada.tamashakadeh.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Tag implements Serializable {
    private int categoryId;
    private String categoryName;


    public int getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }


    public Tag fromJson(String string) throws JSONException {
        // This parse sits outside the try, so malformed text throws without the stack trace being
        // printed.
        JSONObject jsonObject = new JSONObject(string);
        try {

            if (jsonObject.has("category_id")) {
                this.categoryId = jsonObject.getInt("category_id");
            }
            if (jsonObject.has("category_name")) {
                this.categoryName = jsonObject.getString("category_name");
            }

            return this;

        } catch (JSONException e) {
            e.printStackTrace();
            throw e;
        }

    }
}
