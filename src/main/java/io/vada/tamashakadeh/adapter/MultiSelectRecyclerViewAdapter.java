package io.vada.tamashakadeh.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import io.vada.tamashakadeh.R;
import io.vada.tamashakadeh.model.Category;
import io.vada.tamashakadeh.util.CustomTypefaceSpan;
import io.vada.tamashakadeh.util.Util;

import java.util.ArrayList;

/**
 * Lists categories with checkboxes and keeps a caller-supplied list of selected category ids in
 * step with the user's choices. RecyclerView's create and bind calls delegate to the two named
 * helpers. Binding sets the title and a coloured picture count, ticks the box when the category's
 * id is in selectedIds, and only then attaches the holder as the checkbox listener. Each later
 * check change toggles that id in selectedIds. Because the list is the same object the caller
 * passed in, getSelectedIds and the caller both see the edits.
 */
public class MultiSelectRecyclerViewAdapter extends RecyclerView.Adapter {

    private ArrayList<Category> categories;
    /**
     * Same list object the constructor received; onCheckedChanged adds and removes ids in it.
     */
    public ArrayList<Integer> selectedIds;
    private Context context;
    private Activity activity;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createCategorySelectableViewHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindCategorySelectableViewHolder((CategorySelectableViewHolder) viewHolder, i);
    }

    /**
     * Counts matches found during binding; every bind of a ticked row adds one more, including
     * binds of the same row again.
     */
    private int selectedCount = 0;

    public MultiSelectRecyclerViewAdapter(Context context, Activity activity, ArrayList<Category> categories, ArrayList<Integer> selectedIds) {
        this.categories = categories;
        this.selectedIds = selectedIds;
        this.context = context;
        this.activity = activity;
    }

    public CategorySelectableViewHolder createCategorySelectableViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        // No parent is passed, so layout params from the item's root element are not applied to
        // it.
        View v = layoutInflater.inflate(R.layout.item_check, null);
        CategorySelectableViewHolder viewHolder = new CategorySelectableViewHolder(v);
        return viewHolder;
    }

    public void bindCategorySelectableViewHolder(final CategorySelectableViewHolder holder, final int position) {
        holder.title.setText(categories.get(position).getTitle());
        // The same count formatting as the category cards, but the digits are coloured with the
        // accent colour.
        String wallsNum = Util.toPersianDigits(String.valueOf((categories.get(position).getAllWallpapersCount())));
        String toDisplay = wallsNum + " " + "تصویر";
        SpannableStringBuilder countText = new SpannableStringBuilder(toDisplay);
        countText.setSpan(new CustomTypefaceSpan("", Util.loadFont(context)), 0, toDisplay.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        countText.setSpan(new ForegroundColorSpan(Util.getColorCompat(context, R.color.colorAccent)), 0, wallsNum.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.subtitle.setText(countText);

        // Loops over a snapshot, so a change to selectedIds during the loop cannot disturb the
        // iteration.
        ArrayList<Integer> copyId = new ArrayList<>(selectedIds);
        for (Integer id : copyId) {

            if (id == categories.get(position).getId()) {
                holder.checkBox.setChecked(true);
                selectedCount++;
            }
        }
        // The listener is attached after setChecked, so ticking a preselected box here does not
        // toggle its id out of selectedIds.
        holder.checkBox.setOnCheckedChangeListener(holder);
    }

    public ArrayList<Integer> getSelectedIds() {
        return selectedIds;
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    public class CategorySelectableViewHolder extends RecyclerView.ViewHolder implements CompoundButton.OnCheckedChangeListener {
        public TextView title, subtitle;
        public CheckBox checkBox;

        public CategorySelectableViewHolder(View v) {
            super(v);
            title = (TextView) v.findViewById(R.id.check_title);
            subtitle = (TextView) v.findViewById(R.id.check_subtitle);
            checkBox = (CheckBox) v.findViewById(R.id.check);
            // Holders are never recycled, so a checkbox and its listener stay tied to one row.
            setIsRecyclable(false);
            Util.applyFont(context, title, subtitle);

        }

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

            if (selectedIds.contains(categories.get(getAdapterPosition()).getId())) {
                try {
                    // indexOf returns the position, so the remove(int) overload deletes that entry
                    // rather than searching for a value; only the first matching entry is removed.
                    selectedIds.remove(selectedIds.indexOf(categories.get(getAdapterPosition()).getId()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                selectedIds.add(categories.get(getAdapterPosition()).getId());
            }
        }

    }

}
