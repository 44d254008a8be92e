/*
 * Holds a rate and a list of tags read from a JSON string. fromJson turns each element of the
 * "tags" array back into text and parses it with Tag.fromJson. If the key is absent, tags keeps
 * its earlier value, which is null on a new instance.
 */
package io.vada.tamashakadeh.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WallpaperData extends BaseModel implements Serializable {

    private double rate;
    private ArrayList<Tag> tags;

    public double getRate() {
        return rate;
    }

    public ArrayList<Tag> getTags() {
        return tags;
    }


    public WallpaperData fromJson(String string) throws JSONException {
        JSONObject jsonObject = new JSONObject(string);
        try {

            if (jsonObject.has("rate")) {
                this.rate = jsonObject.getDouble("rate");
            }
            if (jsonObject.has("tags")) {
                JSONArray tagArray = jsonObject.getJSONArray("tags");
                ArrayList<Tag> tagArrayList = new ArrayList<>();


                // One bad element throws out of the loop, so tags keeps its previous value while
                // rate may already have been updated.
                for (int i = 0; i < tagArray.length(); i++) {
                    Tag tag = new Tag().fromJson(tagArray.get(i).toString());
                    tagArrayList.add(tag);
                }
                this.tags = tagArrayList;
            }

            return this;

        } catch (JSONException e) {
            e.printStackTrace();
            throw e;
        }

    }
}
