/*
 * Builds and shows a popup grid menu for one job listing and carries out the chosen action.
 * showPopupMenu picks the first item's label and the vertical offset from the iscollect flag,
 * wires clicks to saving, deleting or sharing, and stores the window in the popup field so the
 * click handler can dismiss it. getMenuAdapter turns parallel label and icon arrays into grid
 * cells, and shareJob builds a plain-text share intent. In collection mode a delete refreshes the
 * list through the XjhCollectActivity passed to the constructor.
 */
package com.valvoro.xjh;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.valvoro.DB.JsJobDBHelper;
import com.valvoro.DB.SQLiteDBHelper;
import com.valvoro.htmlhandler.JobInfo;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 点击列表项信息后弹出的功能菜单
 */
public class JobMenu {
	private Context context;
	private ViewFlipper mViewFlipper;
	private LinearLayout mLayout;
	private GridView mGridView;
	private PopupWindow popup;
	private int columns = 3;
	/**
	 * Chooses the menu mode: false offers saving the job, true offers removing it and uses
	 * xjhCollectActivity to refresh afterwards.
	 */
	private boolean iscollect = false;
	private XjhCollectActivity xjhCollectActivity;

	public JobMenu(Context context, boolean iscollect,XjhCollectActivity xjhCollectActivity) {
		this.context = context;
		this.iscollect = iscollect;
		this.xjhCollectActivity = xjhCollectActivity;
	}

	/**
	 * 显示自定弹出菜单界面
	 */
	public void showPopupMenu(View view, final JobInfo jobinfo,int screenWidth, int screenHeight) {
		mViewFlipper = new ViewFlipper(context);

		mLayout = new LinearLayout(context);
		mLayout.setOrientation(LinearLayout.VERTICAL);

		mGridView = new GridView(context);
		mGridView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));

		mGridView.setSelector(R.drawable.toolbar_menu_item);
		mGridView.setNumColumns(columns);
		mGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		mGridView.setVerticalSpacing(5);
		mGridView.setHorizontalSpacing(10);
		mGridView.setPadding(10, 10, 10, 10);
		mGridView.setGravity(Gravity.CENTER);
		
		// Negative y offset for showAsDropDown, so the popup is lifted above the anchor view
		// instead of dropping below it; collection mode lifts it by 150 instead of 225.
		int mheight = -225;
		if(!iscollect){
			mGridView.setAdapter(getMenuAdapter(new String[] { "收藏", "转发分享","取消"}, new int[] {R.drawable.menu_collect,R.drawable.menu_share,R.drawable.menu_cancel }));
		}else{
			mGridView.setAdapter(getMenuAdapter(new String[] { "取消收藏", "转发分享","取消"}, new int[] {R.drawable.menu_collect,R.drawable.menu_share,R.drawable.menu_cancel }));
			mheight = -150;
		}
		

		// 事件监听
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,
					int position, long id) {
				// Positions follow the label order passed to getMenuAdapter: 0 saves or removes, 1
				// shares, 2 closes.
				switch (position) {
				case 0:
					if(!iscollect){
						try{
							JsJobDBHelper dbHelper = new JsJobDBHelper(context);
							// Saving is capped at 100 rows; at a count of 100 or more nothing is
							// written and only a notice is shown.
							if(dbHelper.getCount() >= 100){
								Toast.makeText(context, "最多只能收藏100条信息", Toast.LENGTH_LONG).show();
							}else{
								dbHelper.saveJob(jobinfo);
								Toast.makeText(context, "信息已收藏", Toast.LENGTH_LONG).show();
							}
						}catch(Exception e){
							Toast.makeText(context, "信息收藏失败", Toast.LENGTH_LONG).show();
						}
					}else{
						try{
							SQLiteDBHelper dbHelper = new SQLiteDBHelper(context);
							dbHelper.deleteXjh(jobinfo.getId());
							// Reloads the collection screen so the removed entry disappears; it
							// runs only if the delete did not throw.
							xjhCollectActivity.freshList();
							Toast.makeText(context, "收藏信息已删除", Toast.LENGTH_LONG).show();
						}catch(Exception e){
							Toast.makeText(context, "收藏信息失败", Toast.LENGTH_LONG).show();
						}
					}
					// Reached after either branch, including after a caught failure, so the menu
					// closes whatever the outcome.
					popup.dismiss();
					break;
				case 1:
					shareJob(jobinfo);
					break;
				case 2:
					popup.dismiss();
					break;
				}
			}
		});

		mLayout.addView(mGridView);
		mViewFlipper.addView(mLayout);
		mViewFlipper.setFlipInterval(60000);

		mViewFlipper.setBackgroundResource(R.drawable.rounded_corners_view);
		// Fixed height of 125 px; with focus set the window takes key and touch focus until
		// dismissed.
		popup = new PopupWindow(mViewFlipper, screenWidth, 125, true);
		popup.setFocusable(true);
		int dialogWidth = popup.getWidth();
		popup.setBackgroundDrawable(context.getResources().getDrawable(
				R.drawable.rounded_corners_pop));
		popup.setOutsideTouchable(true);
		popup.setAnimationStyle(R.style.PopupAnimation);
		// dialogWidth equals screenWidth, so the x offset is (screenWidth - screenWidth) / 2 = 0
		// and the popup lines up with the anchor's left edge.
		popup.showAsDropDown(view,(screenWidth - dialogWidth) / 2, mheight);
		popup.update();
		mViewFlipper.startFlipping();
	}

	/**
	 * 生成菜单每项内容的适配器
	 */
	public SimpleAdapter getMenuAdapter(String[] menuNameArray,int[] imageResourceArray) {
		ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		// Both arrays must have the same length; a shorter icon array throws
		// ArrayIndexOutOfBoundsException. The map keys match the from-array below, which binds
		// them to the icon and text views of item_menu.
		for (int i = 0; i < menuNameArray.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("itemImage", imageResourceArray[i]);
			map.put("itemText", menuNameArray[i]);
			data.add(map);
		}
		return new SimpleAdapter(context, data,
				R.layout.item_menu, new String[] { "itemImage", "itemText" },
				new int[] { R.id.item_image, R.id.item_text });
	}

	/**
	 * 分享信息
	 */
	private void shareJob(JobInfo jinfo){
		String date = "";
		if(jinfo.getJobdate() != null){
			String[] dateArr = jinfo.getJobdate().split("-");
			// Only a value with at least three dash-separated parts is reformatted, e.g. "a-b-c"
			// becomes "a年b月c日"; otherwise the date stays empty and the shared text starts with a
			// space.
			if(dateArr.length >= 3){
				date = dateArr[0] + "年" + dateArr[1] + "月" + dateArr[2] + "日";
			}
		}
		String content = date + " "+ jinfo.getJobcom() +"招聘"+ jinfo.getJobname();
		Intent intent=new Intent(Intent.ACTION_SEND);   
        intent.setType("text/plain");   
        intent.putExtra(Intent.EXTRA_SUBJECT, "分享");        
        intent.putExtra(Intent.EXTRA_TEXT, content);      
        // Wrapping in a chooser makes the system show the app picker each time rather than using a
        // default app.
        context.startActivity(Intent.createChooser(intent, "分享"));   
	}
}
