package com.obvoza.components.fragments.threatcenter;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.inject.Inject;
import com.obvoza.common.DeviceNetworkHelper;
import com.obvoza.common.logging.LogServices;
import com.obvoza.components.activities.MainActivity;
import com.obvoza.components.dialogs.DisconnectWifiSupportDialogFragment;
import com.obvoza.components.fragments.BasicFragment;
import com.obvoza.components.services.AppVersionUpdateService;
import com.obvoza.malware.MalwareDetection;
import com.obvoza.malware.MalwareListener;
import com.obvoza.resources.Layouts;
import com.obvoza.resources.StringRes;
import com.obvoza.resources.Style;
import com.dalsato.mobile_shared.model.BasicThreatModel;
import com.dalsato.mobile_shared.model.MalwareInfo;
import com.dalsato.mobile_shared.model.PropertyInfo;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * Base of the threat center tabs: a list of threat rows whose buttons run the row's action.
 * Subclasses load the threats in initUi. The list reloads whenever the detected threats change;
 * a change that arrives while the tab is not resumed is applied on the next resume.
 */
public abstract class BaseThreatListFragment extends BasicFragment implements MalwareListener {

    @Inject
    MalwareDetection mMalwareDetection;

    @Inject
    DeviceNetworkHelper mUtils;

    @Inject
    PackageManager mPackageManager;

    @InjectView(tag = "recycler_view")
    RecyclerView mRecyclerView;

    ThreatListAdapter mAdapter;

    ThreatCountListener mThreatCountListener;

    boolean mIsResumed = false;

    boolean mNeedsRefresh = false;

    private final SettingsActionMap settingsActions = new SettingsActionMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(Layouts.threat_list_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The listener must be set before the list creates its rows; see ThreatListAdapter.
        mAdapter = new ThreatListAdapter(this, new ArrayList<BasicThreatModel>(), mPackageManager, mUtils);
        mAdapter.setListener(new ThreatItemClickListener(this));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setAdapter(mAdapter);

        initUi(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        mIsResumed = true;
        mMalwareDetection.addListener(this);

        if (mNeedsRefresh) {
            mNeedsRefresh = false;
            initUi(false);
        }
    }

    @Override
    public void onPause() {
        mIsResumed = false;
        mMalwareDetection.removeListener(this);
        super.onPause();
    }

    /**
     * May be called from any thread; the reload is posted to the UI thread.
     */
    @Override
    public void onMalwareChanged() {
        FragmentActivity activity = getActivity();
        if (mIsResumed && activity != null) {
            activity.runOnUiThread(new ThreatListRefresher(this));
        } else {
            mNeedsRefresh = true;
        }
    }

    public void setThreatCountListener(ThreatCountListener listener) {
        mThreatCountListener = listener;
    }

    /**
     * Loads the threats of this tab into mAdapter and reports the row count.
     */
    protected abstract void initUi(boolean playAnim);

    /**
     * Called with the threats of the tab just before they are handed to the adapter.
     */
    protected void onThreatsLoaded(List<BasicThreatModel> threats) {
        LogServices.verbose("threats loaded: " + (threats != null ? threats.size() : 0));
    }

    /**
     * Runs the action of a row's button. IGNORE is handled by the current-threats tab only.
     */
    protected void handleAction(ThreatRowAction action, BasicThreatModel data, int position) {
        LogServices.info("threat action " + action + " on " + data.getThreatId());

        switch (action) {
            case UNINSTALL: {
                String packageName = ((MalwareInfo) data).getPackageName();
                startActionActivity(new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName)));
                break;
            }
            case OPEN_DETAILS:
            case DETAILS: {
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).openThreatDetails(data);
                }
                break;
            }
            case OPEN_SETTINGS: {
                // Keys without their own settings screen open the security settings.
                String settingsAction = settingsActions.get(((PropertyInfo) data).getKey());
                if (settingsAction == null) {
                    settingsAction = Settings.ACTION_SECURITY_SETTINGS;
                }
                startActionActivity(new Intent(settingsAction));
                break;
            }
            case TURN_WIFI_OFF: {
                DisconnectWifiSupportDialogFragment dialog = new DisconnectWifiSupportDialogFragment();
                dialog.setListener(new WifiDisconnectDialogListener(this));
                dialog.show(getFragmentManager(), "DisconnectWifiDialog");
                break;
            }
            case OPEN_GOOGLE_PLAY: {
                getActivity().startService(AppVersionUpdateService.newIntent(getActivity()));
                break;
            }
            case OPEN_SMS: {
                startActionActivity(Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_MESSAGING));
                break;
            }
            case OPEN_APP_INFO: {
                startActionActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.parse("package:" + getActivity().getPackageName())));
                break;
            }
            case OPEN_ACCESSIBILITY: {
                // Started from the activity so MainActivity receives request code 1000 and stores
                // the new accessibility state.
                try {
                    getActivity().startActivityForResult(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS), 1000);
                } catch (ActivityNotFoundException e) {
                    showActionUnavailable(e);
                }
                break;
            }
            default: {
                LogServices.warning("unhandled threat action " + action);
                break;
            }
        }
    }

    private void startActionActivity(Intent intent) {
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            showActionUnavailable(e);
        }
    }

    private void showActionUnavailable(ActivityNotFoundException e) {
        LogServices.warning("No activity for the threat action", e);
        new AlertDialog.Builder(getActivity(), Style.dialog_theme)
                .setMessage(StringRes.threat_action_unavailable)
                .setPositiveButton(StringRes.ok, new DismissClickListener(this))
                .show();
    }

    public boolean isWifiThreat(String key) {
        return mUtils.isSpecialProperty(key);
    }

    public boolean isRootThreat(String key, boolean isOwn) {
        return mUtils.isRootedThreat(key, isOwn);
    }

    public boolean isSettingsThreat(String key) {
        return mUtils.isSecuritySetting(key);
    }
}
