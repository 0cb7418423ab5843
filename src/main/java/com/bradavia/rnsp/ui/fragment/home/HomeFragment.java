/*
 * A titled page with an unread-message counter; subclasses change only the title. The count can be
 * set before the view exists: it is kept in msgCount and applied in onCreateView.
 */
package com.bradavia.rnsp.ui.fragment.home;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bradavia.rnsp.R;

public class HomeFragment extends Fragment {
    private TextView tv_msgCount;
    private int msgCount;

    /**
     * MainFragment overrides this to give its own title.
     */
    protected String title() {
        return "首页";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fra_plain, container, false);
        ((TextView) view.findViewById(R.id.tv_title)).setText(title());
        tv_msgCount = view.findViewById(R.id.tv_msgCount);
        setMsgCouunt(msgCount);
        return view;
    }

    //未读消息数
    public void setMsgCouunt(int count) {
        msgCount = count;
        // Before onCreateView the view is null, so only the number is stored.
        if (tv_msgCount != null) {
            // Hidden at zero or less; a count of 3 shows 未读消息: 3.
            tv_msgCount.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
            tv_msgCount.setText("未读消息: " + count);
        }
    }
}
