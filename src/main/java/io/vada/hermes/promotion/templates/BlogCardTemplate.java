/*
 * Inflates the blog card layout on the first call and returns that same View on every later call.
 */
package io.vada.hermes.promotion.templates;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.vada.hermes.R;

public class BlogCardTemplate extends BaseTemplate {

    private View view;
    public BlogCardTemplate(Context context) {
        super(context);
    }

    @Override
    public View createView(ViewGroup parent) {
        // The parent is used only for layout parameters on the first inflation; later calls ignore
        // their parent argument.
        if(view == null)
            view = LayoutInflater.from(context).inflate(R.layout.blog_card,parent,false);
        return view;
    }
}
