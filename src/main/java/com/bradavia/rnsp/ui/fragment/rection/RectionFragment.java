/*
 * Inflates the shared plain page layout and only sets its title to the recommendation label.
 */
package com.bradavia.rnsp.ui.fragment.rection;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bradavia.rnsp.R;

public class RectionFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fra_plain, container, false);
        ((TextView) view.findViewById(R.id.tv_title)).setText("推荐");
        return view;
    }
}
