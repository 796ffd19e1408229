/*
 * Base for panel fragments that show device-setting rows in a RecyclerView. The constructor
 * creates one UiThreadRunnable and one RowClickHandler per instance. onAttach accepts only a
 * MainActivity and keeps its main screen fragment as the Refreshable host that closePanel
 * refreshes. setUpList creates the adapter and layout manager. updateItems swaps the rows and
 * posts a ListRefresher 2.5 seconds later. Subclasses supply setExpanded.
 */
package com.obvoza.components.categories.fragments;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.inject.Inject;
import com.obvoza.common.DeviceNetworkHelper;
import com.obvoza.components.activities.MainActivity;
import com.obvoza.components.callbacks.Refreshable;
import com.obvoza.components.categories.DeviceSettingsAdapter;
import com.obvoza.components.categories.RowActionListener;
import com.obvoza.components.categories.model.DeviceRowItem;
import com.obvoza.components.fragments.MainActivityFragment;

import java.util.ArrayList;

import roboguice.inject.InjectView;

public abstract class BaseCategoryListFragment extends MainActivityFragment {

    @Inject
    DeviceNetworkHelper mUtils;

    protected Refreshable host = null;

    @InjectView(tag = "recycler_view")
    RecyclerView recyclerView;

    protected LinearLayoutManager layoutManager;

    protected DeviceSettingsAdapter adapter;

    @InjectView(tag = "drag_view")
    View dragView;

    @InjectView(tag = "close_fragment_btn")
    ImageButton closeButton;

    @InjectView(tag = "header_title")
    TextView headerTitle;

    Runnable pendingRunnable;

    protected int index = -1;

    /**
     * One listener is shared by every row of each adapter this fragment creates.
     */
    private RowActionListener itemListener;

    ArrayList<DeviceRowItem> items;

    public BaseCategoryListFragment() {
        super();
        pendingRunnable = new UiThreadRunnable(this);
        itemListener = new RowClickHandler(this);
    }

    @Override
    @TargetApi(23)
    public void onAttach(Context context) {
        super.onAttach(context);
        //check whether parent activity implements the callback interface
        if (!(context instanceof MainActivity)) {
            // Attaching to any other activity fails right away instead of failing later when host
            // is used.
            throw new RuntimeException(context.toString() + " Must be of MainActivity class");
        }
        // May be null if the activity has no main screen fragment; closePanel checks for that.
        host = ((MainActivity) context).getMainScreenFragment();
    }

    protected void setUpList(ArrayList<DeviceRowItem> items) {
        this.items = items;
        // updateItems dereferences adapter, so setUpList must run first.
        adapter = new DeviceSettingsAdapter(this.items, itemListener, mainActivity, mUtils);
        recyclerView.setAdapter(adapter);

        layoutManager = new LinearLayoutManager(mainActivity);
        recyclerView.setLayoutManager(layoutManager);
    }

    protected void updateItems(ArrayList<DeviceRowItem> rowItems, boolean forceRefresh) {
        this.items = rowItems;
        adapter.updateItems(rowItems, forceRefresh);
        // new Handler() binds to the calling thread's Looper, so this must be called on a thread
        // that has one, normally the UI thread. Each call posts another ListRefresher at 2500 ms.
        new Handler().postDelayed(new ListRefresher(this), 2500);
    }

    protected abstract void setExpanded(boolean expanded);

    public void closePanel() {
        if (host != null) {
            host.refresh();
        }
    }
}
