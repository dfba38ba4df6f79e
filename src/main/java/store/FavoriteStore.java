package store;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.ralbetix.gamelauncher.model.App;

import io.paperdb.Paper;

import java.util.ArrayList;

/**
 * Keeps the favourite game links and the played links in Paper.
 */
public class FavoriteStore {
    private static final String FAVORITES = "favoriteLinks";
    private static final String HISTORY = "historyLinks";

    public FavoriteStore(Context context) {
        Paper.init(context);
    }

    public ArrayList<String> getFavorites() {
        return Paper.book().read(FAVORITES, new ArrayList<String>());
    }

    public ArrayList<String> getHistory() {
        return Paper.book().read(HISTORY, new ArrayList<String>());
    }

    /**
     * Returns false when the link is already a favourite.
     */
    public boolean addFavorite(String link) {
        ArrayList<String> favorites = getFavorites();
        if (favorites.contains(link)) {
            return false;
        }
        favorites.add(link);
        Paper.book().write(FAVORITES, favorites);
        return true;
    }

    public void removeFavorite(String link) {
        ArrayList<String> favorites = getFavorites();
        favorites.remove(link);
        Paper.book().write(FAVORITES, favorites);
    }

    public void recordPlayed(String link) {
        ArrayList<String> history = getHistory();
        if (!history.contains(link)) {
            history.add(link);
            Paper.book().write(HISTORY, history);
        }
    }

    /**
     * The favourites that are installed packages; web game links and apps not installed are
     * left out.
     */
    public ArrayList<App> loadApps(PackageManager packageManager) {
        ArrayList<App> apps = new ArrayList<>();
        for (String link : getFavorites()) {
            try {
                ApplicationInfo info = packageManager.getApplicationInfo(link, 0);
                apps.add(new App(info.loadLabel(packageManager).toString(), link, info.loadIcon(packageManager)));
            } catch (PackageManager.NameNotFoundException e) {
                // not an installed package
            }
        }
        return apps;
    }
}
