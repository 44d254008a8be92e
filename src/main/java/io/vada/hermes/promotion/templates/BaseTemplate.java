/*
 * Abstract base for card view templates; it holds the Context that subclasses use to inflate their
 * layouts.
 */
package io.vada.hermes.promotion.templates;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseTemplate{

    /**
     * Package-private, so the template subclasses in this package read it directly.
     */
    Context context;

    public BaseTemplate(Context context){
        if(context == null)
            throw new IllegalArgumentException("Context should not be Null.");
        this.context = context;
    }
    /**
     * The default returns null; each template subclass overrides it with its own layout.
     */
    public View createView(ViewGroup parent){
        return null;
    }
}
