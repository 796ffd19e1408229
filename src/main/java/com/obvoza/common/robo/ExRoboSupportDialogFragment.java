package com.obvoza.common.robo;

import roboguice.fragment.RoboDialogFragment;

/**
 * Support library DialogFragment with RoboGuice injection.
 */
public abstract class ExRoboSupportDialogFragment extends RoboDialogFragment {
}
