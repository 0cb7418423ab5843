package com.bradavia.rnsp.ui.fragment.main;

import com.bradavia.rnsp.ui.fragment.home.HomeFragment;

/**
 * The "mine" tab: the same page as home under its own title, with the message count.
 */
public class MainFragment extends HomeFragment {

    @Override
    protected String title() {
        return "我的";
    }
}
