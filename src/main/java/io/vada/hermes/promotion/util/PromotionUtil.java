/*
 * Turns a promotion JSON response into a Promotion that holds a tree of cards, and adds two small
 * Android view and package helpers. parsePromotion reads the header strings and hands each element
 * of "cards" to parseCard. parseCard recurses into type 0 groups and builds type 1 app cards. A
 * card that fails to parse or has another type comes back null and is dropped, so one bad card
 * does not sink the promotion. A missing header field or "cards" array is printed and rethrown to
 * the caller instead.
 */
package io.vada.hermes.promotion.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.widget.TextView;

import io.vada.hermes.promotion.models.Promotion;
import io.vada.hermes.promotion.models.cards.BaseCard;
import io.vada.hermes.promotion.models.cards.GroupedCard;
import io.vada.hermes.promotion.models.cards.PromotionCard;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PromotionUtil {

    /**
     * Throws JSONException when the text is not a JSON object.
     */
    public static JSONObject toJsonObject(String response) throws JSONException {
        return new JSONObject(response);
    }

    /**
     * Surviving cards keep their JSON order. For example, three cards where the second has type 5
     * yield a list of two. The catch only prints the trace before rethrowing, so the caller still
     * decides what a broken header means.
     */
    public static Promotion parsePromotion(JSONObject jsonObject) throws JSONException {
        try {
            String gid = jsonObject.getString("gid");
            String validDate = jsonObject.getString("valid_date");
            String timeStamp = jsonObject.getString("time_stamp");
            String version = jsonObject.getString("version");
            ArrayList<BaseCard> cardsList = new ArrayList<>();
            JSONArray cardsJson = jsonObject.getJSONArray("cards");
            for (int i = 0; i < cardsJson.length(); i++) {
                BaseCard baseCard = parseCard(cardsJson.getJSONObject(i));
                if (baseCard != null)
                    cardsList.add(baseCard);
            }
            return new Promotion(gid, validDate, timeStamp, version, cardsList);
        } catch (JSONException ex) {
            ex.printStackTrace();
            throw ex;
        }
    }

    /**
     * Returns null instead of throwing: on any JSONException (missing key, wrong value type) and
     * for any type other than 0 or 1. Nesting depth follows the JSON through the recursive call
     * for each child.
     */
    private static BaseCard parseCard(JSONObject jsonObject) {
        try {
            BaseCard baseCard;
            switch (jsonObject.getInt("type")) {
                // grouped card
                case 0:
                    JSONArray cardsJson = jsonObject.getJSONArray("cards");
                    ArrayList<BaseCard> cardsList = new ArrayList<>();
                    for (int i = 0; i < cardsJson.length(); i++) {
                        BaseCard childBaseCard = parseCard(cardsJson.getJSONObject(i));
                        if (childBaseCard != null)
                            cardsList.add(childBaseCard);
                    }
                    // A group whose children all drop out, including one with an empty "cards"
                    // array, reaches the break and returns null. Empty groups therefore vanish
                    // from their parent too.
                    if (cardsList.size() > 0) {
                        baseCard = new GroupedCard(jsonObject.getString("gid"), cardsList);
                        return baseCard;
                    }
                    break;
                // app card
                case 1:
                    // All eleven keys are required. One missing key, or a "pin" that is not an
                    // int, makes the whole card null.
                    baseCard = new PromotionCard(
                            jsonObject.getString("gid"),
                            jsonObject.getString("title"),
                            jsonObject.getString("category"),
                            jsonObject.getString("package_name"),
                            jsonObject.getString("icon"),
                            jsonObject.getString("url"),
                            jsonObject.getString("description"),
                            jsonObject.getString("version"),
                            jsonObject.getString("price"),
                            jsonObject.getInt("pin"),
                            jsonObject.getBoolean("in_app_purchase")
                    );
                    return baseCard;
                default:
                    break;
            }
        } catch (JSONException ex) {
            // Swallowed after printing, so the caller simply skips this card.
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * The thrown NameNotFoundException is the only "not installed" signal used; the fetched
     * package info is discarded.
     */
    public static boolean isPackageInstalled(String packagename, Context ctx) {
        try {
            ctx.getPackageManager().getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Reads the font file from assets on every call, then sets the same Typeface on each view;
     * with no views the file is still loaded.
     */
    public static void applyTypeface(Context ctx, TextView... views) {
        Typeface font = Typeface.createFromAsset(ctx.getAssets(), "fonts/IRANSansMobile.ttf");
        for (TextView view : views) {
            view.setTypeface(font);
        }
    }
}
