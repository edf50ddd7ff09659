/*
 * Screen built from the privacy_policy_fragment layout that, on every resume, writes its own tag
 * into MenuPrincipal's shared static currentFragmentTag.
 */
package app.fragments;

import androidx.fragment.app.Fragment;

import corinthians.papeldeparede.vikkynsnorth.MenuPrincipal;
import corinthians.papeldeparede.vikkynsnorth.R;

public class PrivacyPolicyFragment extends Fragment {

    public PrivacyPolicyFragment() {
        super(R.layout.privacy_policy_fragment);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Back pops this screen while the tag is set.
        MenuPrincipal.currentFragmentTag = "MyApp_PP_Fragment";
    }
}
