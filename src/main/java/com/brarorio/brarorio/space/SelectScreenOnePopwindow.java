/*
 * Wraps one of two menu views in a PopupWindow, chosen by type: 1 builds a SelectOnePopMenuView
 * without data, 4 builds a SelectFourPopMenuView from the given FilterNode, and other types set no
 * content. The window is full width and wraps its content height. The inner listener passes each
 * selection string to the one given in setListener, then dismisses the window.
 */
package com.brarorio.brarorio.space;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.brarorio.brarorio.space.filter.FilterNode;

public class SelectScreenOnePopwindow extends PopupWindow {
    private Context mContext;
    private SelectOnePopMenuView mMenuView;

    private SelectFourPopMenuView mFourMenuView;
    private int mType = 1;

    private FilterNode mData;

    private PopWindowListener mListener;

    /**
     * 构造器
     */
    public SelectScreenOnePopwindow(Context context, int type) {
        this.mType = type;
        this.mContext = context;
        initMenu();
    }

    /**
     * Type 4 needs this constructor, because the other one leaves mData null and
     * SelectFourPopMenuView reads its sub-nodes straight away.
     */
    public SelectScreenOnePopwindow(Context context, int type, FilterNode data) {
        this.mType = type;
        this.mContext = context;
        this.mData = data;
        initMenu();
    }

    /**
     * 初始化弹窗列表
     */
    private void initMenu() {
        if (mType == 1) {
            mMenuView = new SelectOnePopMenuView(mContext);
            setContentView(mMenuView);
            mMenuView.setOnSelectListener(new MenuViewOnSelectListener());
            mMenuView.setOnSelectListener(new MenuViewOnSelectListener());
        } else if (mType == 4) {
            mFourMenuView = new SelectFourPopMenuView(mContext, mData);
            setContentView(mFourMenuView);
            mFourMenuView.setOnSelectListener(new MenuViewOnSelectListener());
        }
        // 设置宽度
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置高度
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    class MenuViewOnSelectListener implements PopWindowListener {

        @Override
        public void getValue(String str) {
            // The window stays open when no outer listener has been set, because dismiss is called
            // only after forwarding.
            if (null != SelectScreenOnePopwindow.this.mListener) {
                SelectScreenOnePopwindow.this.mListener.getValue(str);
                dismiss();
            }
        }
    }

    public void setListener(PopWindowListener listener) {
        this.mListener = listener;
    }
}
