/*
 * Hosts one login-flow fragment chosen by the caller. The static start methods put the fragment
 * class and a platform code into the Intent, readIntentExtras turns those extras into the
 * fragment's argument Bundle, and showFragment adds the fragment with it. Any nonzero platform
 * slides up on entry and slides down again in finishWithSlideOut. The fragment class is also
 * written to and read back from the instance state.
 */
package com.evdavan.sdk.ui.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.evdavan.sdk.ui.BaseActivity;

public class ActivityLogin extends BaseActivity {
    /**
     * Fallback used when the Intent has no platform extra.
     */
    private short defaultPlatform = -1;
    private short platform;
    private Bundle fragmentArgs = new Bundle();
    private Class<? extends Fragment> fragmentClass;

    /**
     * Unlike startFragment, this clears ActivityStack before launching and always passes platform
     * 3.
     */
    public static void startFragmentResetAccount(Context context, Class<? extends Fragment> fragmentClass) {
        com.evdavan.sdk.ui.ActivityStack.getInstance().clear();
        Intent i = createFragmentIntent(context, fragmentClass, (short) 3);
        context.startActivity(i);
    }

    public static void startFragment(Context context, Class<? extends Fragment> fragmentClass, short platform) {
        Intent intent = createFragmentIntent(context, fragmentClass, platform);
        context.startActivity(intent);
    }

    public static void startFragmentWithAccount(Context context, Class<? extends Fragment> fragmentClass, short platform, String account) {
        Intent intent = createFragmentIntent(context, fragmentClass, platform);
        intent.putExtra("account", account);
        context.startActivity(intent);
    }


    public static void startEvdavanFragment(Context context, Class<? extends Fragment> fragmentClass) {
        com.evdavan.sdk.ui.ActivityStack.getInstance().clear();
        Intent intent = createFragmentIntent(context, fragmentClass, (short) 0);
        context.startActivity(intent);
    }

    /**
     * The context must be an Activity, because it is cast in order to start for a result with
     * request code 3. ActivityRegister's onActivityResult listens for that code. The action_type
     * extra switches ThirdLoginFragment to its account-completion branch.
     */
    public static void startFragmentForResult(Context context, Class<? extends Fragment> fragmentClass, short platform) {
        Intent intent = createFragmentIntent(context, fragmentClass, platform);
        intent.putExtra("action_type", "account_type_complete");
        ((Activity) context).startActivityForResult(intent, 3);
    }

    /**
     * The Fragment class travels as a Serializable extra, which readIntentExtras and
     * onRestoreInstanceState cast back.
     */
    private static Intent createFragmentIntent(Context context, Class<? extends Fragment> fragmentClass, short platform) {
        Intent intent = new Intent(context, ActivityLogin.class);
        intent.putExtra("fragmentTag", fragmentClass);
        intent.putExtra("platform", platform);
        return intent;
    }

    @Override
    protected final void showFragment() {
        addFragment(fragmentClass, fragmentArgs);
    }

    @Override
    protected final void readIntentExtras(Intent intent) {
        fragmentClass = (Class<? extends Fragment>) intent.getSerializableExtra("fragmentTag");
        platform = intent.getShortExtra("platform", defaultPlatform);

        // Only the two login fragments receive platform, account and action_type; other fragment
        // classes get none of these keys.
        if (ThirdLoginFragment.class.equals(fragmentClass)
                || EvdavanLoginFragment.class.equals(fragmentClass)) {
            fragmentArgs.putShort("platform", platform);
            fragmentArgs.putString("account", intent.getStringExtra("account"));
            fragmentArgs.putString("action_type",
                    intent.getStringExtra("action_type"));
        }
        if (com.evdavan.sdk.ui.setting.BindAccountFragment.class.equals(fragmentClass)) {
            // extra_bind_type falls back to 2 when the Intent lacks it.
            fragmentArgs.putShort("extra_bind_type", intent
                    .getShortExtra("extra_bind_type",
                            (short) 2));
            fragmentArgs.putParcelable("extra_share_info", intent
                    .getParcelableExtra("extra_share_info"));
        }
        // Any nonzero platform slides up, including the -1 fallback; for example,
        // startFragmentResetAccount's platform 3 slides up and startEvdavanFragment's platform 0
        // keeps the default transition.
        if (platform != 0) {
            int anim = getResourceId("lib_slide_up_in", "anim");
            setTransitionAnimation(anim);
        }
    }

    /**
     * Mirrors the slide-up in readIntentExtras, so only nonzero platforms slide down.
     */
    public final void animateSlideOut(short platform) {
        if (platform != 0) {
            int anim = getResourceId("lib_slide_down_out", "anim");
            setTransitionAnimation(anim);
        }
    }

    @Override
    public final void finishWithSlideOut() {
        super.finishWithSlideOut();
        // Uses the platform read from the Intent, so the exit animation matches the entry set in
        // readIntentExtras.
        animateSlideOut(platform);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        fragmentClass = (Class<? extends Fragment>) savedInstanceState.getSerializable("fragmentTag");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("fragmentTag", fragmentClass);
    }

}
