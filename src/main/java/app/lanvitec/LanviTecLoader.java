/*
 * Builds the cross-promo grid of the hosting activity. init must run first: it fetches the default
 * preferences and the views that the other methods use, sizes the collapsing layout by network
 * state, creates a three-column grid manager, and then chooses between fetching and using the
 * cache. fetchLanviTecList saves the fetched list as JSON under "json_string" and always ends in
 * bindLanviTecList. bindLanviTecList either fills the grid or turns the header into a fixed
 * full-screen background. The static lanviTecItems is overwritten by both paths and shared by
 * every instance.
 */
package app.lanvitec;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.android.AppItem;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evnonex.newscreen.LanviTecMainActivityRetrofit;
import com.videoeditor.android.R;

import java.lang.reflect.Type;
import java.util.List;

import api.ApiClient;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fills the cross-promo grid of LanviTecMainActivityRetrofit from the network or from the list
 * cached as JSON in the "user" preferences. The context must be that activity, because init()
 * casts it.
 */
public class LanviTecLoader {
    Toolbar toolbar;
    CollapsingToolbarLayout collapsingLayout;
    private AppBarLayout appBarLayout;
    TextView moreLabel;
    DisplayMetrics displayMetrics;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager gridLayoutManager;
    private SharedPreferences preferences;

    private Context context;
    /**
     * Static, so it holds whichever list was last fetched or parsed by any instance, not only this
     * one.
     */
    public static List<AppItem> lanviTecItems;
    /**
     * Mirrors "fbOutDoingVersion" from the "user" preferences, defaulting to 0 when the key is
     * missing.
     */
    int outDoingVersion;

    public LanviTecLoader(Context context) {
        this.context = context;
    }

    /**
     * Asynchronous. On failure or an error status it falls back to the cached list. The callbacks
     * touch the views, so init() must have looked them up first.
     */
    private void fetchLanviTecList() {

        Call<LanviTecResponse> call = ApiClient.getService().getLanviTecList();
        // enqueue returns at once, so init finishes before either callback runs.
        call.enqueue(new Callback<LanviTecResponse>() {
            @Override
            public void onFailure(Call<LanviTecResponse> call, Throwable t) {
                bindLanviTecList();
            }

            @Override
            public void onResponse(Call<LanviTecResponse> call, Response<LanviTecResponse> response) {
                if (response.isSuccessful()) {
                    Log.e("TAG", "Success");
                    int server_version_photo = response.body().getVersionPhoto();
                    lanviTecItems = response.body().getItems();
                    Gson gson = new Gson();
                    String json = gson.toJson(lanviTecItems);

                    SharedPreferences sharedPreferences = context.getSharedPreferences("user", Context.MODE_PRIVATE);

                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("json_string", json);


                    // Only when the server version is at or below this local value is a version
                    // saved, and the value saved is the local one. For example, server 3 and local
                    // 5 store 5. Server 7 and local 5 store nothing, so the next init fetches
                    // again.
                    outDoingVersion = sharedPreferences.getInt("fbOutDoingVersion", 0);
                    if (server_version_photo <= outDoingVersion) {
                        editor.putInt("server_version_photo", outDoingVersion);
                        // The unbraced else covers only the commit that follows it, so the
                        // visibility change and the binding run in both cases.
                        editor.commit();
                    } else

                    editor.commit();
                    // Shown before binding. bindLanviTecList hides it again when it ends up with
                    // no JSON.
                    recyclerView.setVisibility(View.VISIBLE);
                    bindLanviTecList();
                } else {
                    bindLanviTecList();
                }
            }
        });
    }


    /**
     * Removes, in place, entries whose getPackageName() equals this app's package name, ignoring case.
     */
    private void removeCurrentApp(List<AppItem> lanviTecAppList) {
        // Walks by index because entries are removed during the loop.
        for (int i = 0; i < lanviTecAppList.size(); i++) {
            // The i-- steps back so the element that shifted into slot i is checked too. For [a,
            // self, self, b], removing index 1 sets i to 0, then i becomes 1 and the second self
            // is found.
            if (lanviTecAppList.get(i).getPackageName().equalsIgnoreCase(context.getPackageName()))
                lanviTecAppList.remove(i--);
        }
    }

    /**
     * Needs init() to have set preferences and the views. When "lanvitec_share" is "0" (also the
     * default when unset), the cached JSON is ignored and the empty, full-screen layout is used.
     */
    private void bindLanviTecList() {
        // The JSON comes from the "user" file, but the switch is read from the default preferences
        // fetched in init; they are separate stores.
        SharedPreferences sharedPreferences = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String json = "";
        String savedJson = sharedPreferences.getString("json_string","");

        String lanvitec_share = preferences.getString("lanvitec_share", "0");
        Log.e("TAG", "Lanvitec_share: " + lanvitec_share);
        // This branch only logs; the choice itself is made by the check below.
        if (lanvitec_share.equals("0")) {
            Log.e("TAG", "inside Lanvitec_share: " + lanvitec_share);
        }

        // the saved list is only used when cross promotion sharing is switched on
        if (!lanvitec_share.equals("0")) {
            // A switch value such as "1" with nothing saved still leaves json empty, so the
            // full-screen layout is used.
            json = savedJson;
        }
        Log.e("TAG", "outside Lanvitec_share json : " + json);
        try {
            // In this state the grid and label are hidden and the header fills the whole display
            // height with dragging turned off, so the app bar stays fixed.
            if (json.isEmpty()) {
                Log.e("TAG", "outside Lanvitec_share json : " + json);
                recyclerView.setVisibility(View.GONE);
                moreLabel.setVisibility(View.GONE);
                collapsingLayout.setBackgroundResource(R.drawable.background_without_logo);
                // heightPixels is the full display height, so the collapsing layout covers the
                // screen.
                int heightOfTheCollapsingLayout = context.getResources().getDisplayMetrics().heightPixels;
                ViewGroup.LayoutParams layoutParams = collapsingLayout.getLayoutParams();
                layoutParams.height = heightOfTheCollapsingLayout;
                collapsingLayout.setLayoutParams(layoutParams);
                collapsingLayout.setTitleEnabled(false);
                ((CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams()).setBehavior(new AppBarLayout.Behavior() {});
                ((AppBarLayout.Behavior) ((CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams()).getBehavior()).setDragCallback(new AppBarLayout.Behavior.DragCallback() {
                    // Returning false from canDrag stops the user from dragging the app bar to
                    // collapse it.
                    @Override
                    public boolean canDrag(@NonNull AppBarLayout appBarLayout) {
                        return false;
                    }
                });

                // Nested scrolling is turned off so the hidden grid cannot drive the app bar's
                // scroll behavior.
                recyclerView.setNestedScrollingEnabled(false);

            } else {
                // The TypeToken keeps the AppItem element type that erasure would otherwise lose, so
                // Gson builds AppItem objects.
                Type type = new TypeToken<List<AppItem>>() {
                }.getType();
                // A parse error here lands in the outer catch. Errors while filtering or setting
                // the adapter are caught by the inner one. Either way the grid keeps its previous
                // state.
                lanviTecItems = gson.fromJson(json, type);

                try {
                    //removing current app from recycler view
                    removeCurrentApp(lanviTecItems);
                    //binding recycler view
                    FirstScreenLanviTecAdapter firstScreenLanviTecAdapter = new FirstScreenLanviTecAdapter(context, lanviTecItems);
                    recyclerView.setAdapter(firstScreenLanviTecAdapter);
                    // gridLayoutManager is only created in init, so binding before init leaves it
                    // null.
                    recyclerView.setLayoutManager(gridLayoutManager);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void init() {
        // Default preferences hold "lanvitec_share"; they must be set before any binding, which
        // reads them.
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        appBarLayout = ((LanviTecMainActivityRetrofit) context).findViewById(R.id.appBarLayout);
        collapsingLayout = ((LanviTecMainActivityRetrofit) context).findViewById(R.id.collapsingLayout);
        moreLabel = ((LanviTecMainActivityRetrofit) context).findViewById(R.id.trMorerelative);

        toolbar = ((LanviTecMainActivityRetrofit) context).findViewById(R.id.toolbar);

        displayMetrics = new DisplayMetrics();
        ((LanviTecMainActivityRetrofit) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);


        recyclerView = ((LanviTecMainActivityRetrofit) context).findViewById(R.id.recycler_view_crosspromtion);


        // Online, only the collapsing title is disabled. Offline, the grid is shown and the header
        // height becomes the display height divided by 1.7. For example, 1920 px gives 1129.41,
        // which the cast truncates to 1129.
        if (((LanviTecMainActivityRetrofit) (context)).isNetworkAvailable()) {
            Log.e("TAG", "Cross-Promo Connected to Internet");
            collapsingLayout.setTitleEnabled(false);
        } else {
            Log.e("TAG", "Cross-Promo NOT Connected to Internet");
            recyclerView.setVisibility(View.VISIBLE);
            float heightOfTheCollapsingLayout = context.getResources().getDisplayMetrics().heightPixels;
            heightOfTheCollapsingLayout = heightOfTheCollapsingLayout / 1.7F;
            ViewGroup.LayoutParams layoutParams = collapsingLayout.getLayoutParams();
            layoutParams.height = (int) heightOfTheCollapsingLayout;
            collapsingLayout.setLayoutParams(layoutParams);
            collapsingLayout.setCollapsedTitleGravity(Gravity.CENTER);
        }

        // Created before the fetch or bind below, because binding attaches it to the grid.
        gridLayoutManager = new GridLayoutManager(context, 3);

        SharedPreferences sharedPreferences = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        int server_version_photo = sharedPreferences.getInt("server_version_photo", 0);
        outDoingVersion = sharedPreferences.getInt("fbOutDoingVersion", 0);
        // Fetches when no version was ever stored or the stored one is older than the local
        // version; otherwise it uses the cache. Stored 0 fetches, stored 4 with local 5 fetches,
        // and stored 5 with local 5 uses the cache.
        if (server_version_photo == 0 || server_version_photo < outDoingVersion) {
            fetchLanviTecList();
            Log.e("TAG", "Cross-Promo LoadCross()");

        } else {
            bindLanviTecList();
            Log.e("TAG", "Cross-Promo getSavedCrossPrmtList()");
        }
    }
}
