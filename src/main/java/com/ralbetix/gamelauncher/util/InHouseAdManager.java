/*
 * Keeps a list of in-house ads from the Firestore "InHouseAds" collection, cached on disk with
 * Paper and filtered by per-ad impression counts kept in SharedPreferences. setup opens the prefs
 * and runs checkForInHouseAdUpdate. That method downloads when nothing is cached, calls
 * checkForDataChange when online and the calendar day has changed, and otherwise re-sorts the
 * cache. checkForDataChange fetches again only when the server's update date is newer than the
 * last download. Most successful paths end in sortAdsByImpCount.
 */
package com.ralbetix.gamelauncher.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.ralbetix.gamelauncher.activity.NewHomeActivity;
import com.ralbetix.gamelauncher.model.InHouseAd;
import com.ralbetix.gamelauncher.model.InHouseAdProviderInfo;

import io.paperdb.Paper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Lazy singleton, not thread-safe; setup must run before any method that reads or writes prefs.
 */
public class InHouseAdManager {
	private static InHouseAdManager instance = null;
	private ArrayList<InHouseAd> adList;
	private InHouseAdProviderInfo providerInfo;
	private SharedPreferences prefs;
	private SharedPreferences.Editor editor;
	int prefsMode = Context.MODE_PRIVATE;

	private InHouseAdManager() {
	}

	private void fetchInHouseAds(Context context) {
		FirebaseFirestore db = FirebaseFirestore.getInstance();
		// The list is emptied before the query returns, so until success arrives callers see no
		// ads.
		adList = new ArrayList<>();
		db.collection("InHouseAds")
				.get()
				.addOnSuccessListener(querySnapshot -> {
					if (!querySnapshot.isEmpty()) {
						List<DocumentSnapshot> list = querySnapshot.getDocuments();
						for (int i = 0; i < list.size(); i++) {
							DocumentSnapshot doc = list.get(i);
							InHouseAd ad = doc.toObject(InHouseAd.class);
							adList.add(ad);
						}

						// Written before sorting, so the cache keeps every fetched ad, inactive
						// ones included, and pruning happens again on each later sort.
						Paper.book().write("in_house_ad_list", adList);
						sortAdsByImpCount(context);

						// Records the download date that checkForDataChange later compares with
						// the server date; an empty result leaves it unchanged.
						saveAdCheckDate(context, NewHomeActivity.dateFormat.format(Calendar.getInstance().getTime()));
					}
				})
				.addOnFailureListener(e -> Log.v("adprovider", "onFailure" + e.toString()));

	}

	public static InHouseAdManager getInstance() {
		if (instance == null) {
			instance = new InHouseAdManager();
		}
		return instance;
	}

	private static int compareByImpCount(InHouseAd ad1, InHouseAd ad2) {
		return ad1.getImpCount() - ad2.getImpCount();
	}

	private void sortAdsByImpCount(Context context) {
		DebugLogger.log("sortListByImpCount");
		if (adList == null || adList.size() == 0)
			return;
		for (int i = 0; i < adList.size(); i++) {
			// Counts and dates are refreshed from prefs on each sort, so they reflect what is
			// stored rather than the cached objects.
			adList.get(i).setImpCount(getImpCount(context, adList.get(i).getInHouseAdId()));
			adList.get(i).setLastImpDate(getLastImpDate(context, adList.get(i).getInHouseAdId()));
			DebugLogger.log("name=" + adList.get(i).getName() + "ad is=" + adList.get(i).getInHouseAdId() + " imp count=" + adList.get(i).getImpCount());

			//removing inactive or already shown ads
			if (!adList.get(i).isActive() || adList.get(i).getImpCount() > 2) {
				DebugLogger.log(adList.get(i).getName() + " is going remove due to active=" + adList.get(i).isActive() + " count=" + adList.get(i).getImpCount());
				// i steps back after a removal so the element shifted into slot i is not skipped;
				// counts 0, 3, 1 leave 0 and 1, sorted ascending.
				adList.remove(i);
				i--;
			}
		}
		Collections.sort(adList, InHouseAdManager::compareByImpCount);

	}

	public void checkForDataChange(Context context) {
		DebugLogger.log("INHouseAdProvider checkForDataChange");
		FirebaseFirestore.getInstance()
				.collection("AppInfo")
				.document("InHouseAdInfo")
				.get()
				.addOnSuccessListener(documentSnapshot -> {
					DebugLogger.log("AppInfo InHouseAdInfo onSuccess");
					providerInfo = documentSnapshot.toObject(InHouseAdProviderInfo.class);

					//if ad is on or off
					if (!providerInfo.isShowInHouseAds()) {
						// When in-house ads are switched off, nothing is sorted and adList keeps
						// whatever it held.
						DebugLogger.log("returning due disable inhouse ad in appInfo.");
						return;
					}
					//ad is on now check date
					else {

						DebugLogger.log("checking firebase update status...");
						try {
							Date serverUpdateDate = NewHomeActivity.dateFormat.parse(providerInfo.getLastUpdateDate());
							Date lastUpdateCheckDate = NewHomeActivity.dateFormat.parse(getLastAdCheckDate(context));

							//update last  update check date
							saveUpdateCheckDate(context, NewHomeActivity.dateFormat.format(Calendar.getInstance().getTime()));

							// A strictly later server date triggers a download, while an equal or
							// earlier one reuses the cache; today was already saved as the check
							// date, so a failed fetch is not retried until the day changes.
							if (serverUpdateDate.compareTo(lastUpdateCheckDate) > 0) {
								Log.v("adprovider", "need to download new firebase data");
								fetchInHouseAds(context);
							} else {
								Log.v("adprovider", "NO need to download new firebase data");
								sortAdsByImpCount(context);
							}

						} catch (Exception e) {
							// An unparsable or absent date skips both the fetch and the sort.
							e.printStackTrace();

							DebugLogger.log(e.toString());
						}
					}
				})
				.addOnFailureListener(e -> {
					Log.v("adprovider", "onFailure" + e.toString());
					// A failed read falls back to sorting the cached list.
					sortAdsByImpCount(context);
				});

	}

	public void checkForInHouseAdUpdate(Context context) {
		DebugLogger.log("INHouseAdProvider checkForInHouseAdUpdate()");

		// Paper returns null when the key was never written, which sends control to a fresh
		// download.
		adList = Paper.book().read("in_house_ad_list");

		try {
			if (adList != null) {
				Date todayDate = Calendar.getInstance().getTime();

				Date lastUpdateCheckDate = NewHomeActivity.dateFormat.parse(getLastUpdateCheckDate(context));

				// Dates are compared as formatted strings, so only a change of calendar day
				// triggers a server check; with no saved date, the default forces one.
				if (ConnectivityUtil.isConnected(context) && NewHomeActivity.dateFormat.format(todayDate).compareTo(NewHomeActivity.dateFormat.format(lastUpdateCheckDate)) != 0) {
					Log.v("adprovider", "not check for update today..checking...");
					checkForDataChange(context);
				} else {
					Log.v("adprovider", "today checked for update..sorting local data");
					sortAdsByImpCount(context);
				}
			} else {
				Log.v("adprovider", "no data stored...downloading new data...");
				fetchInHouseAds(context);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	//in pref
	public String getLastUpdateCheckDate(Context context) {
		return prefs.getString("check_for_update_date", "01-01-2000");
	}

	public int getImpCount(Context context, String adId) {
		// Keys are suffixed with the ad id, giving each ad its own count and last-shown date; an
		// ad never shown reads 0.
		return prefs.getInt("in_house_ad_imp_count_" + adId, 0);
	}

	public String getLastImpDate(Context context, String adId) {
		return prefs.getString("in_house_ad_imp_date_" + adId, "01-01-2000");
	}

	public String getLastAdCheckDate(Context context) {
		return prefs.getString("in_house_ad_imp_count", "01-01-2000");
	}

	public void saveUpdateCheckDate(Context context, String date) {
		editor.putString("check_for_update_date", date);
		editor.commit();
	}

	public void saveAdCheckDate(Context context, String date) {
		editor.putString("in_house_ad_imp_count", date);
		editor.commit();
	}

	public void setup(Context context) {
		prefs = context.getSharedPreferences("game_launcher_in_house_ad_provider", prefsMode);
		editor = prefs.edit();
		DebugLogger.log("INHouseAdProvider setup()");

		checkForInHouseAdUpdate(context);

	}

}
