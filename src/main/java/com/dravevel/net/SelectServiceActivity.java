/*
 * Shows a grid of the service options priced for the current garment and lets the user pick one.
 * init loads any earlier choice from ClothingCommonBen's static fields, builds a signed query with
 * Encrypt.GetUrl and starts DownloadTask. The task parses the reply into maps on a background
 * thread and marks the earlier choice with select "1"; onPostExecute then fills the adapter and
 * closes the progress dialog. Tapping a cell copies that row's values into the activity fields,
 * and the confirm button writes them back into ClothingCommonBen and finishes with result code 2.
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
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectServiceActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView TitleContent;
	private ImageButton TitleLeft, sure_select_btn, TitleRight;
	private GridView gridview;
	private String ustr;
	private ItemAdapter adapter;
	/**
	 * Backing list shared by reference with the adapter through setData; each map holds string
	 * values under id, type, price, bargain, is_area, clean_day and select.
	 */
	private List<Map<String, Object>> lists = new ArrayList<Map<String, Object>>();
	/**
	 * The chosen service; id stays null until it is loaded from an earlier choice or a cell is
	 * tapped, and onClick uses that null to refuse confirmation.
	 */
	private String clothingService, id, price, clean_day, bargain, is_area;
	private CustomProgressDialog progressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_service);
		init();
	}

	private void init() {
		// Shown before the request starts; onPostExecute closes it even when the list comes back
		// empty.
		startProgressDialog();
		TitleContent = (TextView) findViewById(R.id.title_content);
		TitleLeft = (ImageButton) findViewById(R.id.title_left_btn);
		TitleRight = (ImageButton) findViewById(R.id.title_right_btn);
		sure_select_btn = (ImageButton) findViewById(R.id.sure_select_btn);
		TitleContent.setText("选择服务");
		TitleRight.setVisibility(View.GONE);
		TitleLeft.setOnClickListener(this);
		sure_select_btn.setOnClickListener(this);
		gridview = (GridView) findViewById(R.id.mygridview);
		adapter = new ItemAdapter(this);
		// Loaded only when a service id is already stored, so confirming without tapping keeps the
		// earlier choice.
		if (ClothingCommonBen.clothingServiceId != null) {
			clean_day = String.valueOf(ClothingCommonBen.ClothingMaxDay);
			id = ClothingCommonBen.clothingServiceId;
			clothingService = ClothingCommonBen.clothingService;
			price = ClothingCommonBen.ClothingInputPrice;
			bargain = ClothingCommonBen.Clothingbargain;
			is_area = ClothingCommonBen.Clothingis_area;
		}

		// Unix time in seconds, sent as the time parameter.
		long TIME = System.currentTimeMillis() / 1000;
		String[] array = {
				"clothes_id=" + ClothingCommonBen.clothingId,
				"shop_id=" + OrderCommonBen.getShopId(SelectServiceActivity.this), "channel=" + Encrypt.Channel,
				"app_id=" + Encrypt.AppId, "time=" + TIME };
		ustr = "/price/getPrice.html?";
		String url = Encrypt.GetUrl(array, ustr);
		// doInBackground runs on a worker thread, so the HTTP call stays off the main thread.
		new DownloadTask().execute(url);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sure_select_btn:
			if (id != null) {
				Intent intent = new Intent();
				// clean_day was built from the int ClothingMaxDay or from the row's clean_day
				// string, and is parsed back to int here.
				ClothingCommonBen.ClothingMaxDay = Integer.parseInt(clean_day);
				ClothingCommonBen.clothingServiceId = id;
				ClothingCommonBen.clothingService = clothingService;
				ClothingCommonBen.clothingPrice = price;
				ClothingCommonBen.ClothingInputPrice= price;
				ClothingCommonBen.Clothingbargain = bargain;
				ClothingCommonBen.Clothingis_area = is_area;
				// The intent carries no extras; the choice is passed on only through
				// ClothingCommonBen's static fields.
				SelectServiceActivity.this.setResult(2, intent);
				SelectServiceActivity.this.finish();
			}else{
				Toast.makeText(this, "请选择服务", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.title_left_btn:
			this.finish();
			break;
		default:
			break;
		}
	}

	/*
	 * 下载衣物可选的服务价格列表
	 */
	private class DownloadTask extends
			AsyncTask<String, Void, List<Map<String, Object>>> {

		@Override
		protected List<Map<String, Object>> doInBackground(String... params) {
			// Stays empty on a non-200 status, on any code other than 90200, or on a caught
			// exception.
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

			HttpClient client = new DefaultHttpClient();

			HttpGet get = new HttpGet(params[0]);
			try {
				HttpResponse response = client.execute(get);
				System.out.println(response.getStatusLine().getStatusCode()
						+ "返回码");
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String jsonData = EntityUtils.toString(response.getEntity(),
							HTTP.UTF_8);
					System.out.println(jsonData);
					JSONObject json = new JSONObject(jsonData);
					if (json.getString("code").equals("90200")) {
						JSONArray result = json.getJSONArray("result");

						for (int i = 0; i < result.length(); i++) {

							JSONObject jb = result.getJSONObject(i);
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("id", jb.getString("id"));
							map.put("type", jb.getString("type"));
							map.put("price", jb.getString("price"));
							map.put("bargain", jb.getString("bargain"));
							map.put("is_area", jb.getString("is_area"));
							map.put("clean_day", jb.getString("clean_day"));
							// Marks the row whose id matches the stored choice so its cell draws
							// the selected background; with no stored id every row gets "0".
							if (ClothingCommonBen.clothingServiceId != null) {
								if (ClothingCommonBen.clothingServiceId
										.equals(jb.getString("id"))) {
									map.put("select", "1");
								} else {
									map.put("select", "0");
								}
							} else {
								map.put("select", "0");
							}

							list.add(map);
						}

					}
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return list;
		}

		@Override
		protected void onPostExecute(List<Map<String, Object>> result) {
			super.onPostExecute(result);
			// With an empty result the grid gets no adapter and shows nothing.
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

	/***
	 * 服务项适配器
	 */
	public class ItemAdapter extends BaseAdapter {

		/**
		 * Replaced by the activity's lists in setData, so the select flags changed in the click
		 * listener edit the same maps.
		 */
		private List<Map<String, Object>> mList = new ArrayList<Map<String, Object>>();

		private LayoutInflater mInflater;

		private Context mContext;

		public void setData(List<Map<String, Object>> data) {
			this.mList = data;
		}

		public ItemAdapter(Context context) {

			this.mInflater = LayoutInflater.from(context);
			this.mContext = context;
		}

		@Override
		public int getCount() {
			return mList == null ? 0 : mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("SimpleDateFormat")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final orderViewHolder holder;
			if (convertView == null) {
				holder = new orderViewHolder();
				convertView = mInflater.inflate(R.layout.gridview_layout, null);
				holder.item_text = (TextView) convertView
						.findViewById(R.id.item_text);
				holder.item_lout = (RelativeLayout) convertView
						.findViewById(R.id.item_lout);
				convertView.setTag(holder);
			} else {
				holder = (orderViewHolder) convertView.getTag();
			}
			// Maps the type code to a label, e.g. "2" shows 精洗.
			String type = mList.get(position).get("type").toString();
			if (type.equals("1")) {
				holder.item_text.setText("普洗");
			} else if (type.equals("2")) {
				holder.item_text.setText("精洗");
			} else if (type.equals("3")) {
				holder.item_text.setText("单烫");
			}

			if (mList.get(position).get("select").toString().equals("1")) {
				holder.item_lout
						.setBackgroundResource(R.drawable.category_item_select);
			} else {
				holder.item_lout
						.setBackgroundResource(R.drawable.category_item_normal);
			}
			// A new listener is bound on each getView call and captures this row's position.
			holder.item_lout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Copies the tapped row into the activity fields that the confirm button later
					// writes back.
					clothingService = mList.get(position).get("type").toString();
					id = mList.get(position).get("id").toString();
					is_area = mList.get(position).get("is_area").toString();
					price = mList.get(position).get("price").toString();
					bargain = mList.get(position).get("bargain").toString();
					clean_day =mList.get(position).get("clean_day").toString();
					// Keeps exactly one row selected: tapping index 2 of 4 rows leaves the flags
					// as 0, 0, 1, 0.
					for (int i = 0; i < mList.size(); i++) {

						if (position == i) {
							mList.get(i).put("select", "1");
						} else {
							mList.get(i).put("select", "0");
						}
					}

					// Redraws the cells so the backgrounds follow the new flags.
					adapter.notifyDataSetChanged();
				}
			});
			return convertView;
		}

	}

	/**
	 * Caches the cell's views in the view tag so recycled cells skip findViewById.
	 */
	class orderViewHolder {
		TextView item_text;
		RelativeLayout item_lout;

	}

	/**
	 * Creates the dialog lazily and reuses it while it is not null.
	 */
	private void startProgressDialog() {
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage("");
			progressDialog.setCanceledOnTouchOutside(false);
		}

		progressDialog.show();
	}

	/**
	 * Nulls the field after dismissing so the next start builds a fresh dialog.
	 */
	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
}
