/*
 * Shows a bottom-anchored menu popup whose five action buttons report to the click listener passed
 * in, while its cancel button and touches above the pop_layout view close it. Action clicks do not
 * close the popup here, so the caller's listener decides when to call dismiss(). The id and
 * address are only stored for the caller to read back through the getters.
 */
package com.gallador.rgb.view;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.gallador.rgb.R;

/**
 * 自定义的菜单弹出框，显示在底部。
 * 
 */
public class BottomMenu implements View.OnTouchListener,View.OnClickListener{
	PopupWindow popupWindow;
	Activity context;
	View mMenuView;
	int id;
	String address;
	
	public BottomMenu(Activity context, View.OnClickListener listener) {
		this.context = context;
		LayoutInflater inflater = LayoutInflater.from(context);
		mMenuView = inflater.inflate(R.layout.menu, null);
		Button btn_setone = (Button) mMenuView.findViewById(R.id.btn_setone);
		Button btn_setall =  (Button) mMenuView.findViewById(R.id.btn_setall);
		Button btn_cleanone = (Button) mMenuView.findViewById(R.id.btn_cleanone);
		Button btn_cleanall =  (Button) mMenuView.findViewById(R.id.btn_cleanall);
		Button btn_showall = (Button) mMenuView.findViewById(R.id.btn_showall);
		Button btn_cancel = (Button) mMenuView.findViewById(R.id.btn_cancel_menu);
		btn_cancel.setOnClickListener(this);
		btn_setone.setOnClickListener(listener);
		btn_setall.setOnClickListener(listener);
		btn_cleanone.setOnClickListener(listener);
		btn_cleanall.setOnClickListener(listener);
		btn_showall.setOnClickListener(listener);
		// The last argument makes the popup focusable, so it receives key events such as Back.
		popupWindow = new PopupWindow(mMenuView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				true);
		popupWindow.setAnimationStyle(R.style.popwin_anim_style);
		 // 点击外部消失
		mMenuView.setOnTouchListener(this);
	}
	
	public void show(){
		View rootview = ((ViewGroup) context.findViewById(android.R.id.content)).getChildAt(0);
		popupWindow.showAtLocation(rootview, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Touches above the top of pop_layout count as outside the menu and close it on lift;
		// every touch is consumed.
		int height = mMenuView.findViewById(R.id.pop_layout).getTop();
		int y = (int) event.getY();
		if (event.getAction() == MotionEvent.ACTION_UP) {
			if (y < height) {
				popupWindow.dismiss();// 弹出框
			}
		}
		return true;
	}
	
	public void setAddress(String a){
		this.address = a;
	}
	
	public int getId(){
		return this.id;
	}
	
	public String getAddress(){
		return this.address;
	}

	public void setId(int i) {
		this.id = i;
	}
	
	public void dismiss(){
		popupWindow.dismiss();
	}

	@Override
	public void onClick(View v) {
		// Only the cancel button is routed here, so any click this class receives closes the menu.
		popupWindow.dismiss();
	}
}
