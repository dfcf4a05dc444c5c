/*
 * Shows a native dialog of side-by-side scroll wheels, one per config object, and sends the chosen
 * option keys back to JavaScript. execute reads the first argument as an array of wheel configs,
 * sizes a fresh result array to match, and on "show" passes control to show, which builds the
 * dialog on the UI thread. createItem builds each wheel, seeds its result slot from the default,
 * and attaches a change listener that keeps that slot current. The OK button sends the whole array
 * as the success result, while Cancel, back and outside taps only dismiss without answering.
 */
package com.tortalio.cordova.plugin.sheetpicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.tortalio.cordova.plugin.sheetpicker.wheel.OnWheelChangedListener;
import com.tortalio.cordova.plugin.sheetpicker.wheel.WheelView;
import com.tortalio.cordova.plugin.sheetpicker.wheel.adapters.AbstractWheelTextAdapter;
import com.tortalio.linglingqihd.R;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SheetPicker extends CordovaPlugin {
	public static final String tag = SheetPicker.class.getName();
	private JSONArray conf;
	private Object[] rtn;
	private boolean scrolling = false;
	private Context mContext;

	@Override
	public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {
		// With no arguments it returns without ever answering the callback.
		if (args == null || args.length() <= 0) {
			return true;
		}

		mContext = cordova.getActivity();
		// Expects an array of objects, each holding an "options" array whose entries carry "key"
		// and "text"; a non-array here throws JSONException out of execute.
		conf = args.getJSONArray(0);
		scrolling = false;
		rtn = new Object[conf.length()];
		// Other actions still replace conf and rtn before returning true.
		if (action.equals("show")) {
			this.show(callbackContext);
		}
		return true;
	}

	public synchronized void show(final CallbackContext callbackContext) {
		final CordovaInterface cordova = this.cordova;
		final JSONArray args = conf;
		// Captured here so the wheels and the OK button use the array this call was made with, even
		// if execute runs again before the dialog closes.
		final Object[] rtn = this.rtn;
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				try {
					AlertDialog.Builder dlg = new AlertDialog.Builder(cordova.getActivity());
					View wrapper = LayoutInflater.from(cordova.getActivity()).inflate(R.layout.sheetpicker_layout, null);
					final LinearLayout wheelWrapper = wrapper.findViewById(R.id.sheetpicker_wrapper);
					if (args != null && args.length() > 0) {
						for (int i = 0; i < args.length(); i++) {
							// Wheel i owns slot i of rtn, so the result keeps the order of the
							// config array.
							wheelWrapper.addView(createItem(args.getJSONObject(i), i, rtn));
						}
					}
					dlg.setView(wrapper);
					dlg.setCancelable(true);
					dlg.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							JSONArray result = new JSONArray();
							for (int i = 0; i < rtn.length; i++) {
								result.put(rtn[i]);
							}
							// Sends one key per wheel, e.g. two wheels left on their defaults
							// answer like ["a","x"].
							callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, result));
						}
					});
					dlg.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							dialog.dismiss();
						}
					});
					dlg.create();
					dlg.show();
				} catch (Exception e) {
					e.printStackTrace();
					// Failures while building, such as a missing or empty "options" array or a
					// non-numeric defaultIndex, reach JavaScript as an error carrying the
					// exception message.
					callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, e.getMessage()));
				}
			}
		};
		this.cordova.getActivity().runOnUiThread(runnable);
	}

	/**
	 * Each wheel is 200dp tall with weight 1, so the wheels share the dialog's width equally.
	 */
	private WheelView createItem(final JSONObject itemJo, final int idx, final Object[] rtn) throws JSONException {
		WheelView item = new WheelView(cordova.getActivity());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, dip2px(
				cordova.getActivity(), 200));
		params.gravity = Gravity.CENTER_VERTICAL;
		params.weight = 1;
		item.setLayoutParams(params);
		item.setVisibleItems(3);

		item.setViewAdapter(new ItemAdapter(cordova.getActivity(), itemJo.getJSONArray("options")));

		int defaultIdx = getDefaultIndex(itemJo);
		// A -1 from getDefaultIndex leaves the wheel's position untouched, but the next line still
		// stores the first option's key.
		if (defaultIdx > -1) {
			item.setCurrentItem(defaultIdx);
		}
		// Out-of-range defaults also fall back, e.g. defaultIndex 5 with three options stores the
		// key of option 0.
		rtn[idx] = getKey(itemJo, defaultIdx);
		item.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if (!scrolling) {
					try {
						updateItem(itemJo, newValue, idx, rtn);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		return item;
	}

	private void updateItem(JSONObject itemJo, int newValue, int idx, Object[] rtn) throws JSONException {
		rtn[idx] = getKey(itemJo, newValue);
	}

	// Falls back to the first option's key when the index is out of range
	private Object getKey(JSONObject itemJo, int idx) throws JSONException {
		JSONArray opts = itemJo.getJSONArray("options");
		if (idx >= 0 && idx < opts.length()) {
			return opts.getJSONObject(idx).get("key");
		} else {
			return opts.getJSONObject(0).get("key");
		}
	}

	/**
	 * A non-negative defaultIndex wins; otherwise the first element of "default" is matched
	 * against each option key as strings, so default ["b"] over keys a, b, c gives 1, and default
	 * [2] matches key "2".
	 */
	private int getDefaultIndex(JSONObject itemJo) throws JSONException {
		int i = -1;
		if (itemJo.has("defaultIndex")) {
			// Going through a string accepts both 2 and "2". A non-numeric value throws, and the
			// catch in show then answers an error and leaves the dialog unshown.
			String defaultIndexStr = String.valueOf(itemJo.get("defaultIndex"));
			i = Integer.parseInt(defaultIndexStr);
			if (i > -1) {
				return i;
			}
		}
		// Reached when defaultIndex is absent or negative; without "default" it returns -1.
		JSONArray defaultValue = itemJo.optJSONArray("default");
		JSONArray opts = itemJo.getJSONArray("options");
		if (defaultValue != null && defaultValue.length() > 0) {
			String defaultStr = String.valueOf(defaultValue.get(0));
			for (i = 0; i < opts.length(); i++) {
				String key = String.valueOf(opts.getJSONObject(i).get("key"));
				if (key.equals(defaultStr)) {
					return i;
				}
			}
		}
		return -1;
	}

	private class ItemAdapter extends AbstractWheelTextAdapter {
		JSONArray options = null;

		protected ItemAdapter(Context context, JSONArray options) {
			super(context, R.layout.sheetpicker_item_layout, 0);
			setItemTextResource(R.id.sheetpicker_item_name);
			this.options = options;
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			return super.getItem(index, cachedView, parent);
		}

		@Override
		public int getItemsCount() {
			// Counts the options shown on this wheel and must match the array getKey indexes into.
			return options.length();
		}

		@Override
		protected CharSequence getItemText(int index) {
			String string = "";
			try {
				// A missing "text" leaves a blank label instead of failing the whole dialog.
				string = options.getJSONObject(index).getString("text");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return string;
		}
	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel: 200dp at density 1.5 gives
		// 300.5, so 300.
		return (int) (dpValue * scale + 0.5f);
	}

	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Inverse of dip2px with the same rounding: 300px at density 1.5 gives 200.5, so 200.
		return (int) (pxValue / scale + 0.5f);
	}
}
