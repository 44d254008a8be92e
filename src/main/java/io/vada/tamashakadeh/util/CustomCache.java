/*
 * One static, mutable list shared by every screen; assigning or filling it changes what the other
 * screens see.
 */
package io.vada.tamashakadeh.util;

import io.vada.tamashakadeh.model.Category;

import java.util.ArrayList;

/**
 * Process-wide list of the categories last loaded (the main gallery first), shared by the screens.
 */
public class CustomCache {
    public static ArrayList<Category> categories = new ArrayList<>();
}
