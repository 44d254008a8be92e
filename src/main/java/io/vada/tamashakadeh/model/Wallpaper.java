/*
 * Holds one wallpaper's metadata and its image strings at several sizes, and converts them to and
 * from JSON. fromJson reads a JSON string into the fields, and toJson writes them back under the
 * same keys, so a toJson result can go back through fromJson. isReleasedAfter compares releasedAt
 * with a second date string.
 */
package io.vada.tamashakadeh.model;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Wallpaper extends BaseModel implements Serializable {

    private int id;
    private String description;
    private double rate;

    private String image;
    private String imageHd;

    private String subTitle;
    private String mainTitle;
    private boolean hd;
    private String createdAt;

    public String getImageHd() {
        return imageHd;
    }

    public boolean isHd() {
        return hd;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getMainTitle() {
        return mainTitle;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    private int categoryId;
    private String categoryName;


    private String imageOrigin;
    private String imageMedium;
    private String imageXMedium;
    private String imageSmall;
    private String imageXSmall;

    private String releasedAt;


    /**
     * Changes only through setScore; neither toJson nor fromJson carries it, so a JSON round trip
     * loses it.
     */
    private double score;

    public String getImage() {
        return image;
    }

    public String getDescription() {
        return description;
    }

    public double getRate() {
        return rate;
    }

    public double getScore() {
        return score;
    }

    public void setScore(double score) {
        this.score = score;
    }

    public int getId() {
        return id;
    }

    public String getImageOrigin() {
        return imageOrigin;
    }

    public String getImageSmall() {
        return imageSmall;
    }

    public String getImageXMedium() {
        return imageXMedium;
    }

    public String getImageMedium() {
        return imageMedium;
    }

    public String getImageXSmall() {
        return imageXSmall;
    }

    /**
     * Writes every field except score. With Android's org.json, putting a null String removes the
     * key rather than storing JSON null, so unset strings are left out. A NaN or infinite rate
     * makes put throw; that exception is only printed, and the partly filled object is returned.
     */
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", getId());
            jsonObject.put("description", getDescription());
            jsonObject.put("rate", getRate());
            jsonObject.put("category_id", getCategoryId());
            jsonObject.put("category_name", getCategoryName());
            jsonObject.put("main_title", getMainTitle());
            jsonObject.put("sub_title", getSubTitle());
            jsonObject.put("hd", isHd());

            jsonObject.put("image_origin", getImageOrigin());
            jsonObject.put("image_medium", getImageMedium());
            jsonObject.put("image_xmedium", getImageXMedium());
            jsonObject.put("image_small", getImageSmall());
            jsonObject.put("image_xsmall", getImageXSmall());


            jsonObject.put("released_at", getReleasedAt());
            jsonObject.put("created_at", getCreatedAt());

            jsonObject.put("image_hd", getImageHd());
            jsonObject.put("image", getImage());


        } catch (JSONException e) {
            e.printStackTrace();
        }


        return jsonObject;
    }


    /**
     * Only keys that are present are applied, so missing ones keep earlier values. Type errors are
     * printed and rethrown, leaving fields set before the error in place.
     */
    public Wallpaper fromJson(String string) throws JSONException {
        // Malformed text throws here, before the try, so it is not printed.
        JSONObject jsonObject = new JSONObject(string);
        try {


            if (jsonObject.has("id")) {
                this.id = jsonObject.getInt("id");
            }
            if (jsonObject.has("hd")) {
                this.hd = jsonObject.getBoolean("hd");
            }

            if (jsonObject.has("description")) {
                // Empty text, or "null" in any letter case, is stored as the literal string
                // "null". That includes a JSON null, which getString returns as "null". So when
                // the key is present, the field is never empty.
                if (jsonObject.getString("description").equalsIgnoreCase("null") || jsonObject.getString("description").isEmpty()) {
                    this.description = "null";
                } else {
                    this.description = jsonObject.getString("description");
                }

            }
            if (jsonObject.has("rate")) {
                this.rate = jsonObject.getDouble("rate");
            }
            if (jsonObject.has("category_id")) {
                this.categoryId = jsonObject.getInt("category_id");
            }
            if (jsonObject.has("category_name")) {
                this.categoryName = jsonObject.getString("category_name");
            }
            if (jsonObject.has("image_origin")) {
                this.imageOrigin = jsonObject.getString("image_origin");
            }
            if (jsonObject.has("image")) {
                this.image = jsonObject.getString("image");
            }
            if (jsonObject.has("main_title")) {
                // main_title and sub_title follow the same rule as description.
                if (jsonObject.getString("main_title").equalsIgnoreCase("null") || jsonObject.getString("main_title").isEmpty()) {
                    this.mainTitle = "null";
                } else {
                    this.mainTitle = jsonObject.getString("main_title");
                }
            }
            if (jsonObject.has("sub_title")) {
                if (jsonObject.getString("sub_title").equalsIgnoreCase("null") || jsonObject.getString("sub_title").isEmpty()) {
                    this.subTitle = "null";
                } else {
                    this.subTitle = jsonObject.getString("sub_title");
                }
            }
            if (jsonObject.has("image_medium")) {
                this.imageMedium = jsonObject.getString("image_medium");
            }
            if (jsonObject.has("image_xmedium")) {
                this.imageXMedium = jsonObject.getString("image_xmedium");
            }
            if (jsonObject.has("image_small")) {
                this.imageSmall = jsonObject.getString("image_small");
            }
            if (jsonObject.has("image_xsmall")) {
                this.imageXSmall = jsonObject.getString("image_xsmall");
            }
            if (jsonObject.has("released_at")) {
                this.releasedAt = jsonObject.getString("released_at");
            }
            if (jsonObject.has("created_at")) {
                this.createdAt = jsonObject.getString("created_at");
            }
            if (jsonObject.has("image_hd")) {
                this.imageHd = jsonObject.getString("image_hd");
            }


            return this;

        } catch (JSONException e) {
            e.printStackTrace();
            throw e;
        }

    }

    /**
     * Returns true only when both strings are set, both parse, and releasedAt is strictly later;
     * equal times, a null or a parse failure all give false. The two inputs use different
     * patterns: otherDate separates date parts with underscores and stops at minutes, while
     * releasedAt uses hyphens and includes seconds. Both are parsed in the default time zone.
     */
    public boolean isReleasedAfter(String otherDate) {
        if (releasedAt != null && otherDate != null) {
            try {

                Date date2 = new SimpleDateFormat("yyyy_MM_dd HH:mm").parse(otherDate);
                Date date1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(releasedAt);

                if (date1.after(date2)) {
                    return true;
                }

            } catch (ParseException e) {
                e.printStackTrace();
            }

        }

        return false;
    }


    public String getReleasedAt() {
        return releasedAt;
    }
}
