/*
 * Builds the category rows of the home screen from AppCategory objects held as Object. Each row
 * holds a nested grid adapter over a copy of that category's apps. A native ad set through
 * setNativeAd reaches the adapter of row 0 at once if that row has been bound, and otherwise when
 * it is bound, so the order of ad load and binding does not matter. See all hands its list to
 * SeeAllActivity through a static field before starting it.
 */
package app.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralbetix.gamelauncher.R;
import com.ralbetix.gamelauncher.activity.NewHomeActivity;
import com.ralbetix.gamelauncher.activity.SeeAllActivity;
import com.ralbetix.gamelauncher.model.AppCategory;

import java.util.ArrayList;

/**
 * One row per AppCategory: its name, one screen-wide row of its games (NewHomeActivity.gridFactor
 * of them) and a See all that opens SeeAllActivity with all of them.
 */
public class WebAppAdapter extends RecyclerView.Adapter<WebAppAdapter.CategoryViewHolder> {
    private final NewHomeActivity activity;
    /**
     * Elements are cast to AppCategory when bound, so any other type here fails with
     * ClassCastException.
     */
    private final ArrayList<Object> categories;
    private Object nativeAd;
    /**
     * Adapter from the most recent binding of row 0; null until that row is first bound.
     */
    private AppAdapter firstRowAdapter;

    public WebAppAdapter(NewHomeActivity activity, ArrayList<Object> categories) {
        this.activity = activity;
        this.categories = categories;
    }

    /**
     * The ad goes into the first row; a row not bound yet gets it when it is.
     */
    public void setNativeAd(Object nativeAd) {
        this.nativeAd = nativeAd;
        if (firstRowAdapter != null) {
            firstRowAdapter.setNativeAd(nativeAd, true);
        }
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        CategoryViewHolder holder = new CategoryViewHolder(LayoutInflater.from(activity).inflate(R.layout.web_app_category_row, parent, false));
        // The column count is read when a row view is created, so a later change to gridFactor
        // only reaches row views created afterwards.
        holder.appsView.setLayoutManager(new GridLayoutManager(activity, NewHomeActivity.gridFactor));
        return holder;
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, int position) {
        AppCategory category = (AppCategory) categories.get(position);
        holder.nameView.setText(category.getName());
        AppAdapter adapter = new AppAdapter(activity, new ArrayList<Object>(category.getApps()), NewHomeActivity.gridFactor);
        // Only row 0 is remembered; the ad is passed before the adapter is attached here, while
        // setNativeAd passes it to an already attached one.
        if (position == 0) {
            firstRowAdapter = adapter;
            if (nativeAd != null) {
                adapter.setNativeAd(nativeAd, false);
            }
        }
        holder.appsView.setAdapter(adapter);
        holder.seeAllView.setOnClickListener(v -> {
            // A copy, so later changes to the category's list do not reach the screen being
            // opened.
            SeeAllActivity.instantApps = new ArrayList<>(category.getApps());
            Intent intent = new Intent(activity, SeeAllActivity.class);
            intent.putExtra("title", category.getName());
            activity.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    static class CategoryViewHolder extends RecyclerView.ViewHolder {
        final TextView nameView;
        final TextView seeAllView;
        final RecyclerView appsView;

        CategoryViewHolder(View view) {
            super(view);
            nameView = view.findViewById(R.id.textViewCategory);
            seeAllView = view.findViewById(R.id.textViewSeeAll);
            appsView = view.findViewById(R.id.recyclerViewApps);
        }
    }
}
