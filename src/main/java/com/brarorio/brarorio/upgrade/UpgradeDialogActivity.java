/*
 * Shows the upgrade prompt for a VersionRsp received in the start intent: OK forwards the same
 * info and type to a service started through the factory, and Cancel records when the user
 * declined. A forced upgrade disables Cancel and the back key is swallowed, so the dialog is left
 * only through its buttons.
 */
package com.brarorio.brarorio.upgrade;

import android.app.DownloadManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brarorio.brarorio.R;
import com.brarorio.brarorio.base.BaseActivity;
import com.brarorio.brarorio.common.ActivityFactory;
import com.brarorio.brarorio.common.AppUtils;
import com.brarorio.brarorio.common.PrefsUtils;

import java.util.Date;

public class UpgradeDialogActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = UpgradeDialogActivity.class.getSimpleName();

    private TextView mTxtTitle;
    private TextView mTxtContent;
    private Button mBtnOk;
    private Button mBtnCancel;

    private DownloadManager mDownloadManager;
    private long mDownloadId = -1;

    private VersionRsp mVersionRsp = null;

    private String mType;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        Bundle data = intent.getExtras();
        if (data != null) {
            mVersionRsp = (VersionRsp) data.getSerializable("upgrade_info");
            mType = data.getString("type");
        }

        setContentView(R.layout.upgrade_dialog_layout);
        initView();
    }

    private void initView() {
        mTxtTitle = (TextView) findViewById(R.id.txt_dialog_title);
        mTxtContent = (TextView) findViewById(R.id.txt_dialog_content);
        // mVersionRsp must be in the extras; without it this line throws.
        mTxtContent.setText(mVersionRsp.getUpdateDescription());

        mBtnOk = (Button) findViewById(R.id.btn_ok);
        mBtnOk.setOnClickListener(this);
        mBtnCancel = (Button) findViewById(R.id.btn_cancel);
        mBtnCancel.setOnClickListener(this);
        if(mVersionRsp.isForced()){
            mBtnCancel.setEnabled(false);
        }else {
            mBtnCancel.setEnabled(true);
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_cancel:
                // Seconds since the epoch, the unit UpgradeService compares against to skip
                // automatic checks for a day after a cancel.
                long cancel=new Date().getTime()/1000;
                PrefsUtils.putLong(AppUtils.getAppContext(),"upgrade.cancel",cancel);
                finish();
                break;
            case R.id.btn_ok:
                // The extras reuse the keys "upgrade_info" and "type" that this activity read, so
                // the started service gets the same payload.
                Intent intent = ActivityFactory.getActivity(72);
                Bundle data = new Bundle();
                data.putSerializable("upgrade_info", mVersionRsp);
                data.putString("type", mType);
                intent.putExtras(data);
                startService(intent);
                finish();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes back; other keys return false without calling super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }

        return false;
    }
}
