// Stand-in for Easemob's chat UI ChatAllHistoryFragment: the list of chat conversations kept by EMChatManager
// (built in code), each labelled with the nickname that ImManager holds (else the id); tapping one opens
// ChatActivity. When it has conversations it asks the app's ImInfoService for the users' details, and shows
// the list again when they arrive.
package com.easemob.chatui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.brarorio.brarorio.base.BaseFragment;
import com.brarorio.brarorio.common.ActivityFactory;
import com.brarorio.brarorio.common.Constants;
import com.brarorio.brarorio.user.ImManager;
import com.brarorio.brarorio.user.ImUserRsp;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chatui.utils.CommonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ChatAllHistoryFragment extends BaseFragment {

    private final List<EMConversation> mConversations = new ArrayList<EMConversation>();
    private ArrayAdapter<String> mAdapter;

    private final BroadcastReceiver mImUsersReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showConversations();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPageTAG = ChatAllHistoryFragment.class.getSimpleName();
        mCurrentPageTag = "s_chat";
        mActivity.registerReceiver(mImUsersReceiver, new IntentFilter(Constants.ACTION_IM_UPDATE_DOWN));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mActivity.unregisterReceiver(mImUsersReceiver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(getActivity());
        mAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position < mConversations.size()) {
                    Intent intent = ActivityFactory.getActivity(ActivityFactory.CHAT_ACTIVITY);
                    intent.putExtra("userId", mConversations.get(position).getUserName());
                    startActivity(intent);
                }
            }
        });
        return list;
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    public void refresh() {
        if (mAdapter == null) {
            return;
        }
        mConversations.clear();
        for (EMConversation c : EMChatManager.getInstance().getAllConversations().values()) {
            if (c.getMsgCount() > 0) {
                mConversations.add(c);
            }
        }
        Collections.sort(mConversations, new Comparator<EMConversation>() {
            @Override
            public int compare(EMConversation a, EMConversation b) {
                long ta = a.getLastMessage().getMsgTime();
                long tb = b.getLastMessage().getMsgTime();
                return ta == tb ? 0 : (ta > tb ? -1 : 1);
            }
        });
        showConversations();
        String[] ids = new String[mConversations.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = mConversations.get(i).getUserName();
        }
        if (ids.length > 0 && getActivity() != null) {
            Intent service = ActivityFactory.getActivity(ActivityFactory.GET_IM_USERS_SERVICE);
            service.putExtra("im_ids", ids);
            getActivity().startService(service);
        }
    }

    private void showConversations() {
        if (mAdapter == null) {
            return;
        }
        mAdapter.clear();
        for (EMConversation c : mConversations) {
            ImUserRsp user = ImManager.getInstance().getImUserById(c.getUserName());
            String name = user != null && user.getNickName() != null ? user.getNickName() : c.getUserName();
            String line = name + ": " + CommonUtils.getMessageDigest(c.getLastMessage(), getActivity());
            if (c.getUnreadMsgCount() > 0) {
                line += " (" + c.getUnreadMsgCount() + ")";
            }
            mAdapter.add(line);
        }
    }
}
