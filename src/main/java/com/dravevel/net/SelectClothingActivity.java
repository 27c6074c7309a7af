/*
 * Shows a grid of clothing items fetched from the shop's price endpoint and lets the user pick
 * exactly one of them. init builds the request, shows a progress dialog and starts DownloadTask;
 * the task turns the JSON reply into maps holding clothes_id, name and a "select" flag, and
 * onPostExecute hands them to ItemAdapter. Tapping a cell records its id and name in the activity
 * and re-flags every row so only that one is highlighted. Confirming copies the choice into the
 * static fields of ClothingCommonBen, which also seed the first highlight, and returns result code
 * 1.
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

import com.dravevel.net.util.ClothingCommonBen;
import com.dravevel.net.util.CustomProgressDialog;
import com.dravevel.net.util.Encrypt;
import com.dravevel.net.util.OrderCommonBen;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择衣物
 * 
 */
public class SelectClothingActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView TitleContent;
	private ImageButton TitleLeft;
	private ImageButton TitleRight;
	private GridView gridview;
	private ImageButton sure_select_btn;
	private ItemAdapter adapter;
	/**
	 * Backing rows for the grid; ItemAdapter holds this same list after setData, so flag changes
	 * made by the adapter are seen here too.
	 */
	private List<Map<String, Object>> lists=new ArrayList<Map<String, Object>>();
	/**
	 * Pending choice; stays null until a cell is tapped or ClothingCommonBen already holds an id,
	 * and the confirm button refuses to close while it is null.
	 */
	private String clothingId;
	private String clothingName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_clothing);

		init();
	}

	/**
	 * Must run after setContentView, because every findViewById here reads the inflated layout.
	 */
	private void init() {
		startProgressDialog();

		TitleContent = (TextView) findViewById(R.id.title_content);
		TitleLeft = (ImageButton) findViewById(R.id.title_left_btn);
		TitleRight = (ImageButton) findViewById(R.id.title_right_btn);
		sure_select_btn = (ImageButton) findViewById(R.id.sure_select_btn);

		TitleContent.setText("选择衣物");
		TitleRight.setVisibility(View.GONE);

		TitleLeft.setOnClickListener(this);
		sure_select_btn.setOnClickListener(this);

		gridview = (GridView) findViewById(R.id.mygridview);
		adapter = new ItemAdapter(this);

		// Starts from the previously confirmed choice, so confirming without tapping returns the
		// same item again.
		if(ClothingCommonBen.clothingId!=null){
			clothingId = ClothingCommonBen.clothingId;
			clothingName = ClothingCommonBen.clothingName;
		}
		
		// 获取衣物列表
		long TIME = System.currentTimeMillis() / 1000;
		// time is Unix seconds (milliseconds divided by 1000); these pairs and the path go to
		// Encrypt.GetUrl, whose result is the full request URL.
		String[] attributes = {
				"shop_id=" + OrderCommonBen.getShopId(SelectClothingActivity.this),
				"channel=" + Encrypt.Channel,
				"app_id=" + Encrypt.AppId, "time=" + TIME };
		String ustr = "/price/getClothes.html?";
		String urlParameters = Encrypt.GetUrl(attributes, ustr);

		// The request runs on a background thread; the dialog opened at the top of init is closed
		// in onPostExecute.
		new DownloadTask().execute(urlParameters);

	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_btn:

			finish();
			break;
		case R.id.sure_select_btn:
			// The choice is published only here, so backing out with the title button keeps the
			// old ClothingCommonBen values.
			if(clothingId!=null){
				 Intent intent = new Intent();					
				 ClothingCommonBen.clothingId=clothingId;
				 ClothingCommonBen.clothingName=clothingName;
				 // The empty Intent carries no extras; the caller reads the choice from
				 // ClothingCommonBen after seeing result code 1.
				 setResult(1, intent);
				 finish();
			}else{
				Toast.makeText(SelectClothingActivity.this, "请选择衣物", Toast.LENGTH_LONG).show();
			}
			
			break;
		}
	}

	/**
	 * Downloads and parses the clothing list off the UI thread and returns an empty list for every
	 * failure path.
	 */
	private class DownloadTask extends AsyncTask<String, Void, List<Map<String, Object>>> {
		@Override
		protected List<Map<String, Object>> doInBackground(String... params) {
			List<Map<String, Object>> list2 = new ArrayList<Map<String, Object>>();
			HttpClient client = new DefaultHttpClient();
			HttpGet get = new HttpGet(params[0]);
			try {
				HttpResponse response = client.execute(get);
				System.out.println(response.getStatusLine().getStatusCode()
						+ "返回码");
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String data = EntityUtils.toString(response.getEntity(),
							"UTF-8");
					System.out.println(data);
					JSONObject json = new JSONObject(data);
					String code = json.getString("code");
					// Rows are parsed only when the reply's code field equals "90200"; a non-200
					// status or any other code falls through to the empty list.
					if (code.equals("90200")) {
						JSONArray result = json.getJSONArray("result");
						int lengss = result.length();
						for (int i = 0; i < lengss; i++) {
							JSONObject jb = result.getJSONObject(i);
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("clothes_id", jb.getString("clothes_id"));
							map.put("name", jb.getString("name"));
							
							// Marks at most one row as "1", the one whose clothes_id equals the
							// stored id, so the grid opens with the earlier choice highlighted.
							if(ClothingCommonBen.clothingId!=null){
								if(ClothingCommonBen.clothingId.equals(jb.getString("clothes_id"))){
									map.put("select","1");
								}else{
									map.put("select","0");
								}
							}else{
								map.put("select","0");
							}
							list2.add(map);
						}
						return list2;
					}
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Reached on errors too; the rows already added before a JSONException are still
			// returned.
			return list2;
		}

		/**
		 * With an empty result the grid never gets an adapter, but the dialog is still dismissed.
		 */
		protected void onPostExecute(List<Map<String, Object>> result) {
			super.onPostExecute(result);
			if (result.size() > 0) {
				lists.addAll(result);
				adapter.setData(lists);
				gridview.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}
			stopProgressDialog();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}

	/**
	 * Binds each row map to a grid cell, colouring it by the "select" flag and handling taps.
	 */
	public class ItemAdapter extends BaseAdapter {
		private List<Map<String, Object>> mList = new ArrayList<Map<String, Object>>();
		private LayoutInflater mInflater;
		private Context mContext;

		public ItemAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
			this.mContext = context;
		}

		/**
		 * Stores the reference, not a copy, so later edits to the list show up on the next
		 * notifyDataSetChanged.
		 */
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

		/**
		 * Reuses convertView through its tagged holder; background and click listener are reset on
		 * every call because a recycled cell may show another row.
		 */
		@SuppressLint("SimpleDateFormat")
		public View getView(final int position, View convertView, ViewGroup parent) {
			orderViewHolder holder = null;
			// 检查是否已有可重复使用的convertView,没有则创建
			if (convertView == null) {
				holder = new orderViewHolder();
				convertView = mInflater.inflate(R.layout.gridview_layout, null);
				holder.item_text = (TextView) convertView
						.findViewById(R.id.item_text);
				holder.item_lout = (RelativeLayout) convertView.findViewById(R.id.item_lout);
				convertView.setTag(holder);
			} else {
				holder = (orderViewHolder) convertView.getTag();
			}
			holder.item_text.setText(mList.get(position).get("name")
					.toString());
			
			// The flag is the string "1" or "0"; any other value is drawn as unselected.
			if (mList.get(position).get("select").toString().equals("1")) {
				holder.item_lout.setBackgroundResource(R.drawable.category_item_select);
			} else {
				holder.item_lout.setBackgroundResource(R.drawable.category_item_normal);
			}
			// The listener captures this call's position, which is why it is rebuilt on each bind.
			holder.item_lout.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					clothingId=mList.get(position).get("clothes_id").toString();
					clothingName=mList.get(position).get("name").toString();
					
					// Example: with three rows and a tap on position 1, rows 0 and 2 become "0"
					// and row 1 becomes "1".
					for(int i=0;i<mList.size();i++){
						if(position==i){
							mList.get(i).put("select", "1");
						}else{
							mList.get(i).put("select", "0");
						}
					}
					adapter.notifyDataSetChanged();
				}
			});
			return convertView;
		}
	}

	/**
	 * Caches the two child views so getView skips findViewById for recycled cells.
	 */
	class orderViewHolder {
		TextView item_text;
		RelativeLayout item_lout;
	}

	/**
	 * Created lazily in startProgressDialog and set back to null on dismiss, so each start builds
	 * a fresh dialog.
	 */
	private CustomProgressDialog progressDialog = null;

	private void startProgressDialog() {
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage("");
			progressDialog.setCanceledOnTouchOutside(false);
		}

		progressDialog.show();
	}

	/**
	 * Safe to call when no dialog exists; it does nothing then.
	 */
	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
}
