/*
 * Screen whose whole content is the more_apps_fragment layout, handed to Fragment's constructor.
 */
package app.fragments;

import androidx.fragment.app.Fragment;

import corinthians.papeldeparede.vikkynsnorth.R;

public class MoreAppsFragment extends Fragment {

    public MoreAppsFragment() {
        super(R.layout.more_apps_fragment);
    }
}
