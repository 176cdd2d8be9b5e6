// Stand-in for Umeng's feedback SDK FeedbackFragment: a note box and a send button; each note sent is
// added to the conversation (kept in memory by FeedbackAgent) and listed below.
package com.umeng.fb.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.Conversation;

public class FeedbackFragment extends Fragment {

    public static final String BUNDLE_KEY_CONVERSATION_ID = "conversation_id";

    private Conversation mConversation;
    private EditText mInput;
    private TextView mNotes;

    public static FeedbackFragment newInstance(String conversationId) {
        FeedbackFragment fragment = new FeedbackFragment();
        Bundle args = new Bundle();
        args.putString(BUNDLE_KEY_CONVERSATION_ID, conversationId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FeedbackAgent agent = new FeedbackAgent(getActivity());
        String id = getArguments() == null ? null : getArguments().getString(BUNDLE_KEY_CONVERSATION_ID);
        mConversation = id == null ? null : agent.getConversationById(id);
        if (mConversation == null) {
            mConversation = agent.getDefaultConversation();
        }

        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        mInput = new EditText(getActivity());
        mInput.setHint("请输入您的反馈意见");
        Button send = new Button(getActivity());
        send.setText("发送");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String note = mInput.getText().toString().trim();
                if (note.length() == 0) {
                    return;
                }
                mConversation.addUserReply(note);
                mInput.setText("");
                refresh();
            }
        });
        mNotes = new TextView(getActivity());
        root.addView(mInput);
        root.addView(send);
        root.addView(mNotes);
        refresh();
        return root;
    }

    public void refresh() {
        if (mNotes == null || mConversation == null) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (String note : mConversation.getReplyList()) {
            if (sb.length() > 0) {
                sb.append('\n');
            }
            sb.append(note);
        }
        mNotes.setText(sb.toString());
    }
}
