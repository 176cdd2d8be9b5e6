/*
 * Builds a filter selection popup whose content depends on the type given to the constructor,
 * optionally seeded with a FilterNode. Both constructors store their arguments and then call
 * initMenu, which picks the menu view, wires it to an inner listener and sizes the window. When
 * the menu reports a choice, the inner listener passes it to the listener given through
 * setListener and closes the popup. The caller's listener can therefore be set at any time before
 * the user picks.
 */
package com.brarorio.brarorio.space;

import android.content.Context;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.brarorio.brarorio.base.BaseActivity;
import com.brarorio.brarorio.space.filter.FilterNode;

public class SelectScreenPopwindow extends PopupWindow {
    private Context mContext;
    private int mType;
    private PopMenuView mMenuView;
    private PopMenuThreeView mMenuThreeView;
    private FilterNode mData;
    private PopWindowListener mListener;

    public SelectScreenPopwindow(Context context, int type) {
        this.mContext = context;
        this.mType = type;
        initMenu();
    }

    public SelectScreenPopwindow(Context context, int type, FilterNode data) {
        this.mContext = context;
        this.mType = type;
        this.mData = data;
        initMenu();
    }

    /**
     * Type 1 gives a full-screen PopMenuView. Type 2 gives a PopMenuThreeView as tall as the
     * screen minus 500 pixels, so a 1920-pixel display gives 1420. Any other type leaves the popup
     * without content or size.
     */
    private void initMenu() {
        switch (mType) {
            case 1:
                //通用popwindow
                mMenuView = new PopMenuView(mContext, mData);
                this.setContentView(mMenuView);
                mMenuView.setwOnSelectListener(new MenuViewOnSelectListener());
                this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                break;
            case 2:
                mMenuThreeView = new PopMenuThreeView(mContext, mData);
                this.setContentView(mMenuThreeView);
                mMenuThreeView.setwOnSelectListener(new MenuViewOnSelectListener());
                this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                // Type 2 needs the context to be a BaseActivity, or this cast throws.
                WindowManager wm = ((BaseActivity) mContext).getWindowManager();
                int height = wm.getDefaultDisplay().getHeight();
                this.setHeight(height - 500);
                break;
            default:
                break;
        }
    }

    class MenuViewOnSelectListener implements PopWindowListener {
        @Override
        public void getValue(String area) {
            // With no listener set, the choice is dropped and the popup stays open.
            if (mListener != null) {
                mListener.getValue(area);
                dismiss();
            }
        }
    }

    public void setListener(PopWindowListener listener) {
        this.mListener = listener;
    }

}
