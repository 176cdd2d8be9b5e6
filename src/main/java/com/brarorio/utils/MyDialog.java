/*
 * Builds one of several prepared dialog layouts, or a caller-supplied one, and shows it at once
 * inside an internal AlertDialog whose window content is replaced by that layout. The
 * constructor's type argument picks the layout and which buttons get this class as click listener.
 * Getters expose the inflated views so callers can fill in text. Callers register callbacks
 * through the set...CallBack methods, and onClick routes each button to its callback before
 * closing the AlertDialog through the overridden dismiss(). setListData fills a list found in the
 * layout and reports the tapped item's place id.
 */
package com.brarorio.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brarorio.brarorio.R;
import com.brarorio.brarorio.user.PlaceRsp;

/**
 * 自定义dialog
 *
 */
public class MyDialog  extends Dialog implements View.OnClickListener{
	/**
	 * The window the user actually sees; dismiss() closes this rather than the Dialog superclass.
	 */
	private AlertDialog mDiaLog;
	private EditText mDialogEdit;
	
	private TextView mDialogTitle, mDialogContent;
	private TextView mLeftButton, mRightButton , mOneButton;
	public static final int LEFT_BUTTON = 1;
	
	public static final int RIGHT_BUTTON = 2;
	
	public static final int ONE_BUTTON = 3;
	
	/**
	 * Shared between MyAdapter, which assigns it, and the item-click listener in setListData,
	 * which looks rows up by position.
	 */
	private PlaceRsp mList[];
	
	private TextView mDelete,mCopy;
	
	private DialogEvent mEvent;
	private DialogTwoEvent mTwoEvent;
	private DialogItemClickEvent mItenClickEvent;
	private DialogDeleteEvent mDeleteEvent;
	
	private LinearLayout mLayout;
	
	private Context mContext;
	
	//对listView设置数据
	public void setListData(PlaceRsp[] list){
		// Works only when mLayout is non-null and contains lv_list, e.g. a type-0 dialog inflated
		// from a layout holding that list.
		ListView lList = (ListView)mLayout.findViewById(R.id.lv_list);
		lList.setAdapter(new MyAdapter(list));
		lList.setOnItemClickListener(new AdapterView.OnItemClickListener(){		
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long itemId) {
				// The item-click callback must be set before a row is tapped; the row's place id
				// is passed on and the dialog closes.
				String id = mList[position].getPlaceId();
				mItenClickEvent.EventItemClick(id);
				
				dismiss();
			}
			
		});
		
		
		
	}
	
	
	/**
	 * Type 0 inflates the caller's layout id, and id is ignored for the other types. Types 1 and 2
	 * share one layout and differ only in which button row is visible. Any type outside 0-4 leaves
	 * mLayout null, and nothing is shown.
	 */
	public MyDialog(Context context, int type , int id) {//0 自定义布局 1 一个按钮 2 两个按钮 3 删除/复制 4 无标题
		super(context, R.style.MyAlertDialog);	
		mContext = context;
		
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 

		if(type == 0){//弹出 自己定义的对话框布局
			mLayout = (LinearLayout)inflater.inflate(id,null);
		}
		
		if((type == 1) || (type == 2)){
			mLayout = (LinearLayout)inflater.inflate(R.layout.my_dialog_type1_dialog,null); 

			LinearLayout lOneBtnLay = (LinearLayout)mLayout.findViewById(R.id.ll_one_button_lay);
			LinearLayout lTwoBtnLay = (LinearLayout)mLayout.findViewById(R.id.ll_two_button_lay);
			
			mDialogTitle = (TextView)mLayout.findViewById(R.id.tv_dialog_title);
			mDialogContent = (TextView)mLayout.findViewById(R.id.tv_dialog_content);
									
			if(type == 1){//一个按钮
				lTwoBtnLay.setVisibility(View.GONE);
				lOneBtnLay.setVisibility(View.VISIBLE);
				
				mOneButton = (TextView)mLayout.findViewById(R.id.tv_button);		
				mOneButton.setOnClickListener(this);
	
			}else{//两个按钮
				lTwoBtnLay.setVisibility(View.VISIBLE);
				lOneBtnLay.setVisibility(View.GONE);
				
				mLeftButton = (TextView)mLayout.findViewById(R.id.tv_left_button);
				mRightButton = (TextView)mLayout.findViewById(R.id.tv_right_button);
				mLeftButton.setOnClickListener(this);
				mRightButton.setOnClickListener(this);
			}
				
			

		}
		
		if(type == 3){//删除/复制对话框
			
			mLayout = (LinearLayout)inflater.inflate(R.layout.my_dialog_type2_dialog,null); 
			
			mDelete = (TextView)mLayout.findViewById(R.id.tv_delete);
			mCopy = (TextView)mLayout.findViewById(R.id.tv_copy);
						
			mDelete.setOnClickListener(this);
			mCopy.setOnClickListener(this);
		}
		
		if(type == 4){//无标题模式，对话框
			mLayout = (LinearLayout)inflater.inflate(R.layout.my_dialog_type4_dialog,null); 
			
		}
		

		
		if(null != mLayout){

			// The AlertDialog is shown right here, so constructing a MyDialog displays it
			// immediately.
			mDiaLog = new AlertDialog.Builder(context).create();
			
			// Only the two-button dialog cannot be cancelled by the back key or an outside touch,
			// so the user must pick a button.
			if(type == 2){
				mDiaLog.setCancelable(false);
			}else{
				mDiaLog.setCancelable(true);
			}
			
			
			if(type ==3 ){
				// Type 3 casts context to Activity, so it must be built from an Activity; the view
				// set here is replaced by mLayout below.
				mDiaLog.setView(((Activity) context).getLayoutInflater().inflate(R.layout.my_dialog_type2_dialog, null));
			}
			
			mDiaLog.show();  
			// Set after show() so that mLayout replaces the content the AlertDialog installs when
			// it is first shown.
			mDiaLog.getWindow().setContentView(mLayout);
			
		}
	}
	
	/**   
	 * 获取自定义layout
	 * 
	 */ 
	public LinearLayout getUserLayout(){
		
		return mLayout;
	}
	
	/**   
	 * 获取标题 
	 */ 
	public TextView getDialogTitle(){
		
		// Null unless type was 1 or 2; the content getter below behaves the same way.
		return mDialogTitle;
	}
	
	/**   
	 * 获取提示内容 
	 */ 
	public TextView getDialogContent(){
		
		return mDialogContent;
	}
	
	/**   
	 *获取左边按钮
	 *   
	 */ 
	public TextView getLeftButton(){
		
		// Left and right buttons exist only for type 2 and the single button only for type 1; for
		// other types these getters return null.
		return mLeftButton;
	}
	
	/**   
	 *获取右边按钮
	 *   
	 */ 
	public TextView getRightButton(){
		
		return mRightButton;
	}
	
	/**   
	 *获取单一按钮 
	 *
	 */ 
	public TextView getOneButton(){
		
		return mOneButton;
	}
	
	public static interface DialogEvent{
		
		public void EventDeal();
	}

	public static interface DialogTwoEvent{
		
		public void EventRigth();
		
		public void EventLeft();
	}
	
	//菜单中每一项点击事件回调
	public static interface DialogItemClickEvent{
		
		public void EventItemClick(String id);
	}
	
	//删除或者拷贝回调
	public static interface DialogDeleteEvent{
		public void EventDelete();
		public void EventCopy();
	}
	
	
	
	/**   
	 * 设置单一按钮回调监听 
	 *   
	 *    
	 */ 
	public void setOneButtonEventCallBack(DialogEvent event){
		
		this.mEvent = event;
		
	}
	
	/**   
	 * 设置两个按钮回调监听 
	 *   
	 *
	 */ 
	public void setTwoButtonEventCallBack(DialogTwoEvent event){
		
		this.mTwoEvent = event;
		
	}
	
	/**   
	 * 设置listView点击回调监听 
	 *   
	 *
	 */ 
	public void setItemClickEventCallBack(DialogItemClickEvent event){
		
		this.mItenClickEvent = event;
		
	}
	
	/**   
	 * 设置delete按钮
	 *   
	 *
	 */ 
	public void setDialogDeleteEventCallBack(DialogDeleteEvent event){
		
		this.mDeleteEvent = event;
		
	}
	

	@Override
	public void onClick(View v) {

		// Each branch calls its registered callback first and then closes the dialog; a branch
		// whose callback was never set throws NullPointerException.
		switch(v.getId()){
		case R.id.tv_left_button:
			mTwoEvent.EventLeft();
			dismiss();
			break;
			
		case R.id.tv_right_button:
			mTwoEvent.EventRigth();
			dismiss();
			break;
			
		case R.id.tv_button:
			mEvent.EventDeal();
			dismiss();
			break;
			
		case R.id.tv_delete:
			mDeleteEvent.EventDelete();
			dismiss();
			break;
			
		case R.id.tv_copy:
			mDeleteEvent.EventCopy();
			dismiss();
			break;
		default:
			break;
		
		}
	}

	@Override
	public void dismiss() {
		
		// The check covers an unrecognized type, where no AlertDialog was created.
		if(mDiaLog != null){
			mDiaLog.dismiss();
		}

	}
	

	
	 /**
     * @note  listView的adapter
	 *
     */ 
    class MyAdapter extends BaseAdapter {
        
        public MyAdapter (PlaceRsp[] list){
        	
        	// Writes the outer dialog's mList, so a later setListData call swaps the data seen by
        	// both the adapter and the click listener.
        	mList = list;
        }
        
        @Override
        public int getCount() {
            
            return mList == null ? 0 : mList.length;
            
        }

        @Override
        public Object getItem(int position) {
           
             return mList == null ? null : mList[position];
        }

        @Override
        public long getItemId(int position) {
        
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            
            ViewHolder mHolder;
                     
            // Reuses the recycled row and its cached holder when present, avoiding another inflate
            // and findViewById.
            if((null != convertView) && (convertView.getTag() != null)){
            	
            	mHolder = (ViewHolder) convertView.getTag();
            }else{

            	mHolder = new ViewHolder();
            	convertView = LayoutInflater.from(mContext).inflate(R.layout.dialog_list_item, null);

            	mHolder.mName = (TextView) convertView.findViewById(R.id.tv_name);
                				
                convertView.setTag(mHolder);
            }
            
            // Rows show only the place name; the id stays in mList for the click listener.
            if(mList != null){
            	
            	PlaceRsp lData = mList[position];

            	mHolder.mName.setText(lData.getPlaceName());
            	
                   
               
            }
            return convertView;
        }

        private class ViewHolder {			
            /**
             * 地点名称
             */
        	TextView mName;
        }
    }
}
