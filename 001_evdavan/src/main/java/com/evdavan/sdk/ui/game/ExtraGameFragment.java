/*
 * Takes the GameInvite from the "extraGame" argument in onInitData. The invite supplies the title,
 * a line naming the inviter and the game, and the download URL, which a button hands to any app
 * that can open it through ACTION_VIEW.
 */
package com.evdavan.sdk.ui.game;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdavan.sdk.bean.GameInvite;
import com.evdavan.sdk.ui.BaseFragment;

/**
 * A game a friend invited the user to that is not installed: who invited to which game, and a way
 * to the game's download page.
 */
public class ExtraGameFragment extends BaseFragment {

    private GameInvite game;

    @Override
    protected void onInitData() {
        // Must run before onInitTitle and onInitView, because both read game.
        game = getArguments().getParcelable("extraGame");
    }

    @Override
    protected void onInitTitle(boolean backEnabled) {
        super.onInitTitle(true);
        mTitleLayout.setTitle(game.getGameName());
    }

    @Override
    protected View onInitView(View parent) {
        LinearLayout view = new LinearLayout(mContext);
        view.setOrientation(LinearLayout.VERTICAL);
        view.setPadding(20, 20, 20, 20);
        TextView inviteText = new TextView(mContext);
        inviteText.setText(game.getNickname() + " 邀你玩 " + game.getGameName());
        view.addView(inviteText);
        Button downloadButton = new Button(mContext);
        downloadButton.setText(getResString("lib_extra_game_download"));
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The download URL is parsed exactly as the invite gives it.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(game.getDownloadUrl())));
            }
        });
        view.addView(downloadButton);
        return view;
    }
}
