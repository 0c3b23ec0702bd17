/*
 * Hosts child activities inside one window as a stack of their decor views. onCreate starts
 * BaoyangActivity and pushes its view, pushView shows each new top, and back pops to the previous
 * view or finishes the group once the stack is empty. The static instance lets child activities
 * reach the group to push views.
 */
package com.belrerel.jiangwen.business.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import com.belrerel.jiangwen.common.base.BaseActivityGroup;

import java.util.ArrayList;
import java.util.List;

public class BaoyangActivityGroup extends BaseActivityGroup {
	public static BaoyangActivityGroup instance;
	public List viewStack;

	public void pushView(View v) {
		viewStack.add(v);
		setContentView(v);
	}

	/**
	 * Example: with the stack [main, deep], back leaves [main] and shows it; back again empties
	 * the stack and finishes the group.
	 */
	public void popView() {
		if (!viewStack.isEmpty()) {
			viewStack.remove(viewStack.get(viewStack.size() - 1));
			if (viewStack.isEmpty()) {
				finish();
			} else {
				setContentView((View) viewStack.get(viewStack.size() - 1));
			}
		} else {
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		popView();
	}

	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		viewStack = new ArrayList();
		instance = this;

		final Window window = getLocalActivityManager().startActivity("BaoyangActivity", 
				new Intent(this, BaoyangActivity.class));
		View view = window.getDecorView();
		pushView(view);

	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On platform versions before onBackPressed existed, back is routed here by hand; repeats
		// from a held key fall through to the default handling.
		if ((Build.VERSION.SDK_INT <= Build.VERSION_CODES.DONUT) && (keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			onBackPressed();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
}
