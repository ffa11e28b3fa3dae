/*
 * Inflates the guest layout and wires its upgrade button to start the intent from
 * ActivityRegister.createUpdateTempAccountIntent, with 0 as its second argument.
 */
package com.evdavan.sdk.ui.home;

import android.view.View;

import com.evdavan.sdk.ui.BaseFragment;
import com.evdavan.sdk.ui.login.ActivityRegister;

/**
 * The guest's home: says what a guest account lacks and leads to turning it into a full account.
 */
public class HomeGuestTab extends BaseFragment {

    @Override
    protected void onInitTitle(boolean backEnabled) {
        super.onInitTitle(true);
        mTitleLayout.setTitle(getResString("lib_home_title"));
    }

    @Override
    protected View onInitView(View parent) {
        View view = mActivity.getLayoutInflater().inflate(getResLayoutId("lib_fragment_home_guest"), null);
        view.findViewById(getResId("lib_home_upgrade", "id")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(ActivityRegister.createUpdateTempAccountIntent(mContext, 0));
            }
        });
        return view;
    }
}
