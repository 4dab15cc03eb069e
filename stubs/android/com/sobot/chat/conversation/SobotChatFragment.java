// Stand-in for the Sobot customer-service SDK (not served by the registries): the chat service
// cannot be had here, so its screen says so. Written for this project.
package com.sobot.chat.conversation;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class SobotChatFragment extends Fragment {

    public static SobotChatFragment newInstance(Bundle info) {
        SobotChatFragment fragment = new SobotChatFragment();
        fragment.setArguments(info);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView text = new TextView(inflater.getContext());
        text.setGravity(Gravity.CENTER);
        text.setText("在线客服暂不可用");
        return text;
    }
}
