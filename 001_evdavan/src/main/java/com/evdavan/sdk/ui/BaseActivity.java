/*
 * Every SDK screen is this Activity holding one fragment in a FrameLayout whose id is looked up by
 * resource name. onCreate sets up the window and the container, registers with ActivityStack, then
 * reads the intent and adds the first fragment. Later fragments replace it through
 * BaseFragment.switchFragment. The back key and finishWithSlideOut use getShownFragment, the
 * fragment now in the container.
 */
package com.evdavan.sdk.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.evdavan.sdk.AccountManager;
import com.evdavan.sdk.SdkCore;
import com.evdavan.sdk.common.ResourceHelper;
import com.evdavan.sdk.ui.login.ActivityLogin;

/**
 * Base of the SDK's Activities: applies SdkCore's full screen and orientation, reads the intent
 * with readIntentExtras, then lets showFragment add the screen's fragment with addFragment. The
 * back key goes to the shown fragment's onBackPressed.
 */
public abstract class BaseActivity extends FragmentActivity {

    private Class<? extends Fragment> fragmentClass;
    private Bundle fragmentArgs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The settings must be set up before any SDK Activity opens, since they are read on every
        // onCreate.
        SdkCore.Settings settings = SdkCore.getInstance().getSettings();
        if (settings.isFullScreen()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // 1 and 2 landscape, 3 and 4 portrait, as the pay screens read them; 0 leaves it as is.
        switch (settings.getScreenOrientation()) {
            case 1:
            case 2:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            case 3:
            case 4:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            default:
                break;
        }
        // The container gets its resource id before setContentView so that fragment transactions
        // and findFragmentById can address it.
        FrameLayout container = new FrameLayout(this);
        container.setId(getContainerId());
        setContentView(container);
        // Registered here and removed in onDestroy or finishWithSlideOut, so ActivityStack.clear
        // can finish every open screen.
        ActivityStack.getInstance().add(this);
        // Runs before showFragment, which uses the fields this fills. It runs on recreation too,
        // so subclass fields are filled again.
        readIntentExtras(getIntent());
        // A recreated Activity gets its fragments back from the saved state.
        if (savedInstanceState == null) {
            showFragment();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A second remove after finishWithSlideOut finds nothing and does nothing.
        ActivityStack.getInstance().remove(this);
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getShownFragment();
        // Only BaseFragment screens handle back themselves; any other fragment, or none, gets the
        // default back behaviour.
        if (fragment instanceof BaseFragment) {
            ((BaseFragment) fragment).onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Reads what the intent carries, before showFragment: by default the fragment class under
     * "fragmentTag", which gets the intent's extras as its arguments.
     */
    @SuppressWarnings("unchecked")
    protected void readIntentExtras(Intent intent) {
        // The extra must hold a Fragment subclass. Any other Class makes Fragment.instantiate fail
        // later, and a missing extra leaves fragmentClass null, so no fragment is shown.
        fragmentClass = (Class<? extends Fragment>) intent.getSerializableExtra("fragmentTag");
        // The whole extras Bundle, fragmentTag included, becomes the fragment's arguments.
        fragmentArgs = intent.getExtras();
    }

    /**
     * Shows the screen's fragment with addFragment; by default the one readIntentExtras read, if
     * any.
     */
    protected void showFragment() {
        if (fragmentClass != null) {
            addFragment(fragmentClass, fragmentArgs);
        }
    }

    protected void addFragment(Class<? extends Fragment> fragmentClass, Bundle args) {
        // Fragment.instantiate needs a public no-argument constructor on the class.
        Fragment fragment = Fragment.instantiate(this, fragmentClass.getName(), args);
        // Added without addToBackStack, so it is the first screen. From it, goBack finds an empty
        // back stack and closes the Activity.
        getSupportFragmentManager().beginTransaction().add(getContainerId(), fragment).commit();
    }

    /**
     * The animation this Activity comes in with, or, once it is finishing, goes out with.
     */
    protected void setTransitionAnimation(int anim) {
        // Called after finish(), isFinishing is true and the animation plays as the exit;
        // otherwise it plays as the entry.
        if (isFinishing()) {
            overridePendingTransition(0, anim);
        } else {
            overridePendingTransition(anim, 0);
        }
    }

    /**
     * Closes the screen as the user leaves it. When the last SDK screen closes this way on one of
     * the login fragments, no login happened: the game's login listener gets 3 (cancelled).
     */
    public void finishWithSlideOut() {
        Fragment fragment = getShownFragment();
        // Removed now, not in onDestroy, which runs later, so that the isEmpty check below already
        // leaves this Activity out.
        ActivityStack.getInstance().remove(this);
        finish();
        // The fragment is checked before finish, and Package objects are compared by identity.
        // Only fragments in the same package as ActivityLogin count as login screens.
        if (fragment != null && fragment.getClass().getPackage() == ActivityLogin.class.getPackage()
                && ActivityStack.getInstance().isEmpty()) {
            // Sent only when no other SDK screen remains, so backing out of one login screen into
            // another does not report a cancel.
            AccountManager.getInstance().notifyStatus(this, 3);
        }
    }

    protected int getResourceId(String name, String type) {
        return ResourceHelper.getResourceId(this, name, type);
    }

    /**
     * Looked up by name on each call through ResourceHelper; onCreate and the fragment lookups
     * rely on the same id.
     */
    private int getContainerId() {
        return getResourceId("lib_fragment_container", "id");
    }

    private Fragment getShownFragment() {
        return getSupportFragmentManager().findFragmentById(getContainerId());
    }
}
