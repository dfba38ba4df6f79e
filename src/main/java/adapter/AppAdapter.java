/*
 * Binds each App of the given list to a hidden_app_item cell and flips its shown state on tap. The
 * list and AppMain's hidden packages are both changed in place. toggle flips App.enabled, then
 * adds or removes the package name so the two agree, and redraws only that cell.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ralbetix.gamelauncher.AppMain;
import com.ralbetix.gamelauncher.R;
import com.ralbetix.gamelauncher.model.App;

import java.util.ArrayList;
import java.util.Collections;

/**
 * One cell per installed app with its icon, label and shown or hidden state; a tap hides or shows
 * it in AppMain's hidden packages.
 */
public class AppAdapter extends RecyclerView.Adapter<AppAdapter.AppViewHolder> {
    private final Context context;
    /**
     * Live list: toggle changes its App objects in place, so the caller sees the new enabled
     * flags.
     */
    private final ArrayList<App> apps;

    public AppAdapter(Context context, ArrayList<App> apps) {
        this.context = context;
        this.apps = apps;
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AppViewHolder(LayoutInflater.from(context).inflate(R.layout.hidden_app_item, parent, false));
    }

    @Override
    public void onBindViewHolder(AppViewHolder holder, int position) {
        App app = apps.get(position);
        holder.iconView.setImageDrawable(app.getIcon());
        // Hidden apps are drawn at 40% opacity, and the state text and its colour follow the same
        // flag.
        holder.iconView.setAlpha(app.isEnabled() ? 1f : 0.4f);
        holder.nameView.setText(app.getLabel());
        holder.stateView.setText(app.isEnabled() ? R.string.hidden_app_shown : R.string.hidden_app_hidden);
        holder.stateView.setTextColor(ContextCompat.getColor(context, app.isEnabled() ? android.R.color.holo_green_dark : android.R.color.darker_gray));
        // The position is read at click time, because the position the cell was bound at goes
        // stale once items move.
        holder.itemView.setOnClickListener(v -> toggle(holder.getAdapterPosition()));
    }

    private void toggle(int position) {
        // NO_POSITION comes back when the holder has been removed from the adapter, so the tap is
        // ignored.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        App app = apps.get(position);
        app.setEnabled(!app.isEnabled());
        ArrayList<String> hidden = AppMain.getInstance().getHiddenPackages();
        if (app.isEnabled()) {
            // removeAll with a singleton drops every copy of the package name, not just the first.
            hidden.removeAll(Collections.singleton(app.getPackageName()));
        } else if (!hidden.contains(app.getPackageName())) {
            hidden.add(app.getPackageName());
        }
        notifyItemChanged(position);
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    static class AppViewHolder extends RecyclerView.ViewHolder {
        final ImageView iconView;
        final TextView nameView;
        final TextView stateView;

        AppViewHolder(View view) {
            super(view);
            iconView = view.findViewById(R.id.imageViewIcon);
            nameView = view.findViewById(R.id.textViewName);
            stateView = view.findViewById(R.id.textViewState);
        }
    }
}
