/*
 * Colour picker: it shows a blocking progress dialog, downloads the colour list in an AsyncTask,
 * and fills a grid where one colour at a time is marked selected. The working choice lives in
 * colorId and colorName, seeded from ClothingCommonBen and changed by taps in ItemAdapter;
 * confirming copies it back into ClothingCommonBen and finishes with result code 3. Each list item
 * is a map of id, name and a select flag of "1" or "0" that getView turns into the item
 * background.
 */
package com.dravevel.net;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dravevel.net.net.HttpNet;
import com.dravevel.net.util.ClothingCommonBen;
import com.dravevel.net.util.CustomProgressDialog;
import com.dravevel.net.util.Encrypt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择颜色
 * 
 */
public class SelectColorActivity extends BaseActivity implements
		View.OnClickListener {
	private GridView gridview;
	private ItemAdapter adapter;
	private List<Map<String, Object>> lists = new ArrayList<Map<String, Object>>();
	private String colorId;
	private String colorName;
	private CustomProgressDialog progressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_color);
		init();
	}

	private void init() {
		// The dialog is dismissed only in onPostExecute, so it stays up until the download ends,
		// whatever its result.
		progressDialog = CustomProgressDialog.createDialog(this);
		progressDialog.setMessage("");
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();

		((TextView) findViewById(R.id.title_content)).setText("选择颜色");
		findViewById(R.id.title_right_btn).setVisibility(View.GONE);
		findViewById(R.id.title_left_btn).setOnClickListener(this);
		findViewById(R.id.sure_select_btn).setOnClickListener(this);
		gridview = (GridView) findViewById(R.id.mygridview);
		adapter = new ItemAdapter(this);

		// The earlier confirmed colour stays chosen until another one is confirmed.
		colorId = ClothingCommonBen.clothingColorId;
		colorName = ClothingCommonBen.clothingColor;

		// 获取颜色列表
		long TIME = System.currentTimeMillis() / 1000;
		String[] attributes = { "channel=" + Encrypt.Channel, "app_id=" + Encrypt.AppId, "time=" + TIME };
		new DownloadTask().execute(Encrypt.GetUrl(attributes, "/goods/colorList.html?"));
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_btn:
			finish();
			break;
		case R.id.sure_select_btn:
			// Confirming with nothing chosen, neither earlier nor tapped, only toasts and keeps
			// the screen open.
			if (colorId != null) {
				// Result code 3; the choice travels only through ClothingCommonBen.
				ClothingCommonBen.clothingColorId = colorId;
				ClothingCommonBen.clothingColor = colorName;
				setResult(3, new Intent());
				finish();
			} else {
				Toast.makeText(this, "请选择颜色", Toast.LENGTH_LONG).show();
			}
			break;
		}
	}

	private class DownloadTask extends AsyncTask<String, Void, List<Map<String, Object>>> {
		@Override
		protected List<Map<String, Object>> doInBackground(String... params) {
			// Returned empty on a null body or a JSON error, so onPostExecute gets a list rather
			// than null.
			List<Map<String, Object>> list2 = new ArrayList<Map<String, Object>>();
			String data = HttpNet.getStringForGet(params[0]);
			try {
				// Only "80200" counts as success; anything else leaves the grid empty.
				JSONObject json = data == null ? null : new JSONObject(data);
				if (json != null && json.getString("code").equals("80200")) {
					JSONArray result = json.getJSONArray("result");
					for (int i = 0; i < result.length(); i++) {
						JSONObject jb = result.getJSONObject(i);
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("id", jb.getString("id"));
						map.put("name", jb.getString("name"));
						// colorId is read here on the background thread; it holds the earlier
						// confirmed colour, so that colour's item starts marked.
						map.put("select", jb.getString("id").equals(colorId) ? "1" : "0");
						list2.add(map);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return list2;
		}

		protected void onPostExecute(List<Map<String, Object>> result) {
			super.onPostExecute(result);
			// An empty or failed download leaves the grid without an adapter, so it shows nothing.
			if (result.size() > 0) {
				// The adapter keeps this same list object, so its select updates change these maps
				// too.
				lists.addAll(result);
				adapter.setData(lists);
				gridview.setAdapter(adapter);
			}
			progressDialog.dismiss();
		}
	}

	public class ItemAdapter extends BaseAdapter {
		private List<Map<String, Object>> mList = new ArrayList<Map<String, Object>>();
		private LayoutInflater mInflater;

		public ItemAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		public void setData(List<Map<String, Object>> list) {
			this.mList = list;
		}

		public int getCount() {
			return mList == null ? 0 : mList.size();
		}

		public Object getItem(int position) {
			return mList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("SimpleDateFormat")
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// A recycled view is reused; text, background and listener are all set again
				// below, so stale values never show.
				convertView = mInflater.inflate(R.layout.gridview_layout, null);
			}
			RelativeLayout item_lout = (RelativeLayout) convertView.findViewById(R.id.item_lout);
			((TextView) convertView.findViewById(R.id.item_text)).setText(mList.get(position).get("name").toString());
			item_lout.setBackgroundResource(mList.get(position).get("select").equals("1")
					? R.drawable.category_item_select : R.drawable.category_item_normal);
			item_lout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Single choice, written to ClothingCommonBen only on confirm.
					colorId = mList.get(position).get("id").toString();
					colorName = mList.get(position).get("name").toString();
					// Every other item is cleared, so at most one map carries "1"; tapping
					// position 2 of four leaves 0, 0, 1, 0.
					for (int i = 0; i < mList.size(); i++) {
						mList.get(i).put("select", i == position ? "1" : "0");
					}
					notifyDataSetChanged();
				}
			});
			return convertView;
		}
	}
}
