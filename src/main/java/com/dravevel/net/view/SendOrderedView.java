/*
 * Shows a pull-to-refresh list of orders with type=2 for the current user and shop, loaded from
 * the server one page at a time. init inflates the layout and calls initViews, which sends page 1
 * through DownloadTask. Pull-down refresh, the retry button and an "initSendList" broadcast take
 * that same path, and each replaces the whole list. Pull-up load-more sends the page held in
 * pageNo through LoadMoreTask, which appends instead. Both tasks turn each order into a map that
 * the adapter, sharing the lists object, shows as a row; tapping a row opens SureGiveOrderActivity
 * and the phone icon opens the dialer.
 */
package com.dravevel.net.view;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravevel.net.R;
import com.dravevel.net.SendClothingActivity;
import com.dravevel.net.SureGiveOrderActivity;
import com.dravevel.net.pulltorefresh.PullToRefreshLayout;
import com.dravevel.net.pulltorefresh.PullableListView;
import com.dravevel.net.util.CustomProgressDialog;
import com.dravevel.net.util.Encrypt;
import com.dravevel.net.util.OrderCommonBen;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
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

public class SendOrderedView extends LinearLayout {
	private SendClothingActivity shouyeActivity;
	/**
	 * Rows on screen. After adapter.setData(lists) the adapter holds this very list object, so
	 * clearing or appending here changes what the adapter shows once it is notified.
	 */
	private List<Map<String, Object>> lists = new ArrayList<Map<String, Object>>();
	private OrderListAdapter adapter;
	// 用于获取自定义的页面
	View view;

	private CustomProgressDialog progressDialog = null;
	/**
	 * Path and the start of the query string; Encrypt.GetUrl gets it with the key=value pairs
	 * built for each request.
	 */
	private String ustr = "/order/getListByGivePage.html?";
	private PullToRefreshLayout refresh_view;
	private PullableListView mListView;
	/**
	 * Next page a load-more asks for. It is set to 1 before each page-1 load and raised by one
	 * after every non-empty result, so it is 2 after a successful first load.
	 */
	private int pageNo;
	/**
	 * false until the first DownloadTask finishes. The first load is not started by a pull, so it
	 * skips refreshFinish; every later DownloadTask result calls it.
	 */
	private boolean reflash = false;
	private LinearLayout fail_lout;
	private TextView none_order;
	private MyBroadCast broadCast;
	private ImageButton reset_btn;

	public SendOrderedView(Context context) {
		super(context);
		init();
	}

	public SendOrderedView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@SuppressLint("NewApi")
	public SendOrderedView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// 初始化界面
		view = View.inflate(getContext(), R.layout.view_send_ed, this);
		// Any context other than a SendClothingActivity makes this cast throw ClassCastException.
		// The activity is then used for the receiver, the dialog, OrderCommonBen lookups and
		// starting other screens.
		shouyeActivity = (SendClothingActivity) this.getContext();
		// Shown before the first request and dismissed in DownloadTask.onPostExecute.
		startProgressDialog();
		pageNo = 1;
		none_order = (TextView) findViewById(R.id.none_order);
		fail_lout = (LinearLayout) findViewById(R.id.fail_lout);
		reset_btn = (ImageButton) findViewById(R.id.reset_btn);
		refresh_view = (PullToRefreshLayout) findViewById(R.id.refresh_view);
		mListView = (PullableListView) findViewById(R.id.pullrefresh);
		refresh_view.setOnRefreshListener(new MyListener());

		mListView.setDividerHeight(0);
		adapter = new OrderListAdapter(shouyeActivity);
		broadCast = new MyBroadCast();
		initViews();
	}

	// Registered on each attach and paired with the unregister in onDetachedFromWindow, so the
	// receiver is removed when the view leaves the window and back when it returns.
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		shouyeActivity.registerReceiver(broadCast, new IntentFilter(
				"initSendList"));
	}

	@Override
	protected void onDetachedFromWindow() {
		shouyeActivity.unregisterReceiver(broadCast);
		super.onDetachedFromWindow();
	}

	private void initViews() {
		// Seconds, not milliseconds, go into the time parameter.
		long TIME = System.currentTimeMillis() / 1000;// 时间戳
		String[] array = new String[] { "type=2",
				"give_id=" + OrderCommonBen.getUserId(shouyeActivity),
				"shop_id=" + OrderCommonBen.getShopId(shouyeActivity), "page=1",
				"channel=" + Encrypt.Channel, "app_id=" + Encrypt.AppId, "time=" + TIME };
		String url = Encrypt.GetUrl(array, ustr);

		// The result is handled on the UI thread in DownloadTask.onPostExecute.
		new DownloadTask().execute(url);

		reset_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startProgressDialog();
				fail_lout.setVisibility(View.GONE);
				pageNo = 1;
				long TIME = System.currentTimeMillis() / 1000;// 时间戳
				String[] array = new String[] {
						"type=2",
						"give_id="
								+ OrderCommonBen.getUserId(shouyeActivity),
						"shop_id="
								+ OrderCommonBen.getShopId(shouyeActivity),
						"page=1",
						"channel=" + Encrypt.Channel, "app_id=" + Encrypt.AppId,
						"time=" + TIME };
				String url = Encrypt.GetUrl(array, ustr);
				new DownloadTask().execute(url);
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Items are really HashMap<String, Object>. The cast passes because generics are
				// erased, and get still yields a String because order_number was stored from
				// getString.
				HashMap<String, String> map = (HashMap<String, String>) parent
						.getItemAtPosition(position);
				Intent intent = new Intent();
				// The order reaches the next screen through this shared static field, not an
				// Intent extra, so it has to be set before startActivity.
				OrderCommonBen.commonOrderNumber = map.get("order_number");
				intent.setClass(shouyeActivity, SureGiveOrderActivity.class);
				shouyeActivity.startActivity(intent);
			}
		});
	}

	private class DownloadTask extends
			AsyncTask<String, Void, List<Map<String, Object>>> {

		@Override
		protected void onPostExecute(List<Map<String, Object>> result) {
			// null means the request threw or the status was not 200. A non-success code gives an
			// empty list instead and lands in the no-orders branch.
			if (result == null) {
				fail_lout.setVisibility(View.VISIBLE);
				// pageNo is back at 1, so the old rows go too, or a load-more would add page 1 again.
				lists.clear();
				adapter.notifyDataSetChanged();
				if (reflash) {
					refresh_view.refreshFinish(1);
				}
			} else if (result.size() > 0) {
				none_order.setVisibility(View.GONE);
				lists.clear();
				lists.addAll(result);
				adapter.setData(lists);
				mListView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				// After page 1, pageNo goes from 1 to 2, so the first load-more requests page 2.
				pageNo++;
				if (reflash) {
					refresh_view.refreshFinish(0);
				}
			} else if (result.size() == 0) {
				lists.clear();
				adapter.setData(lists);
				// Attached here too, so rows that a later load-more appends are shown.
				mListView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				none_order.setVisibility(View.VISIBLE);
				if (reflash) {
					refresh_view.refreshFinish(0);
				}
			}
			// stopProgressDialog does nothing when no dialog is up, as after a pull-down refresh
			// or a broadcast reload.
			stopProgressDialog();
			adapter.notifyDataSetChanged();
			reflash = true;
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected List<Map<String, Object>> doInBackground(String... params) {
			// list stays null unless the status is 200, which lets onPostExecute tell a failed
			// request from an empty result.
			List<Map<String, Object>> list = null;
			HttpClient httpClient = new DefaultHttpClient();
			HttpGet request = new HttpGet(params[0]);
			try {
				HttpResponse response = httpClient.execute(request);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					list = new ArrayList<Map<String, Object>>();
					String json = EntityUtils.toString(response.getEntity(),
							"UTF-8");
					JSONObject jbData = new JSONObject(json);
					// Only code 20200 counts as success. Each entry of result needs order_number,
					// give_time and an address_info object with name, phone and address. A missing
					// key throws JSONException, and the rows added before it are still returned.
					if (jbData.getString("code").equals("20200")) {
						JSONArray order_info = jbData.getJSONArray("result");
						for (int i = 0; i < order_info.length(); i++) {
							JSONObject jb = order_info.getJSONObject(i);
							Map<String, Object> map = new HashMap<String, Object>();
							JSONObject address_info = jb
									.getJSONObject("address_info");
							map.put("order_number",
									jb.getString("order_number"));
							map.put("give_time", jb.getString("give_time"));
							map.put("name", address_info.getString("name"));
							map.put("phone", address_info.getString("phone"));
							map.put("address", address_info.getString("address"));
							list.add(map);
						}
					} else {
						System.out.println(json + "返回码");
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

	}

	private class LoadMoreTask extends
			AsyncTask<String, Void, List<Map<String, Object>>> {

		@Override
		protected void onPostExecute(List<Map<String, Object>> result) {
			// LoadMoreTask starts from an empty list instead of null, so result is never null
			// here. An empty page leaves pageNo unchanged and the list as it was.
			if (result.size() > 0) {
				lists.addAll(result);
				adapter.setData(lists);
				adapter.notifyDataSetChanged();
				pageNo++;
				refresh_view.loadmoreFinish(0);
			}
			refresh_view.loadmoreFinish(0);
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected List<Map<String, Object>> doInBackground(String... params) {
			// Starting empty rather than null makes failures and empty pages look alike to
			// onPostExecute, so both leave the list as it was.
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			HttpClient httpClient = new DefaultHttpClient();
			HttpGet request = new HttpGet(params[0]);
			try {
				HttpResponse response = httpClient.execute(request);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String json = EntityUtils.toString(response.getEntity(),
							"UTF-8");
					JSONObject jbData = new JSONObject(json);
					if (jbData.getString("code").equals("20200")) {
						JSONArray order_info = jbData.getJSONArray("result");
						for (int i = 0; i < order_info.length(); i++) {
							JSONObject jb = order_info.getJSONObject(i);
							Map<String, Object> map = new HashMap<String, Object>();
							JSONObject address_info = jb
									.getJSONObject("address_info");
							map.put("order_number",
									jb.getString("order_number"));
							map.put("give_time", jb.getString("give_time"));
							map.put("name", address_info.getString("name"));
							map.put("phone", address_info.getString("phone"));
							map.put("address", address_info.getString("address"));
							list.add(map);
						}
					} else {
						System.out.println(json + "返回码");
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

	}

	/**
	 * Turns each order map into a row. Its list is whatever setData last passed, so it must be
	 * given lists before rows show.
	 */
	public class OrderListAdapter extends BaseAdapter {
		private List<Map<String, Object>> mList = new ArrayList<Map<String, Object>>();
		private LayoutInflater mInflater;
		private Context mContext;

		public void setData(List<Map<String, Object>> list) {
			// Keeps the reference, not a copy, so later changes to that list show after
			// notifyDataSetChanged.
			this.mList = list;
		}

		public OrderListAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
			this.mContext = context;
		}

		@Override
		public int getCount() {
			return (mList == null) ? 0 : mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View contentView,
				ViewGroup parent) {
			orderViewHolder holder;
			// A new row is inflated only when none is recycled. Its child views are cached in an
			// orderViewHolder tag so reused rows skip findViewById.
			if (contentView == null) {
				holder = new orderViewHolder();
				contentView = mInflater.inflate(
						R.layout.order_list_adapter, null);
				holder.order_number = (TextView) contentView
						.findViewById(R.id.order_number);
				holder.order_time = (TextView) contentView
						.findViewById(R.id.order_time);
				holder.order_people_name = (TextView) contentView
						.findViewById(R.id.order_people_name);
				holder.order_phone = (TextView) contentView
						.findViewById(R.id.order_phone);
				holder.order_address = (TextView) contentView
						.findViewById(R.id.order_address);
				holder.phone_btn = (ImageView) contentView
						.findViewById(R.id.phone_btn);
				contentView.setTag(holder);
			} else {
				holder = (orderViewHolder) contentView.getTag();
			}
			holder.order_number
					.setText("订单编号："
							+ mList.get(position).get("order_number").toString());
			// Formats in the device's default time zone.
			SimpleDateFormat sd = new SimpleDateFormat("yyyy年MM月dd号 HH:mm");
			// give_time is read as whole seconds. parseInt accepts only int-range digits and
			// throws NumberFormatException otherwise. time is a long, so 1500000000 * 1000 gives
			// 1500000000000 ms without the int overflow it would hit as an int.
			long time = Integer.parseInt(mList.get(position).get("give_time")
					.toString());
			String date = sd.format(new Date(time * 1000));
			holder.order_time.setText("配送完成时间：" + date);
			holder.order_people_name.setText("联系人："
					+ mList.get(position).get("name").toString());
			holder.order_phone.setText("电话："
					+ mList.get(position).get("phone").toString());
			holder.order_address.setText(mList.get(position).get("address")
					.toString());
			// A new listener on each bind captures the current position, so a recycled row dials
			// its present order's phone, not the one it first showed.
			holder.phone_btn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialPhoneNumber(mList.get(position).get("phone").toString());
				}
			});
			return contentView;
		}
	}

	/**
	 * Row child views cached in the row's tag by getView.
	 */
	class orderViewHolder {
		TextView order_number;
		TextView order_time;
		TextView order_people_name;
		TextView order_phone;
		TextView order_address;
		ImageView phone_btn;
	}

	private void dialPhoneNumber(String phoneNumber) {
		// ACTION_DIAL only opens the dialer with the number filled in. It places no call and needs
		// no CALL_PHONE permission.
		Intent intent = new Intent(Intent.ACTION_DIAL);
		intent.setData(Uri.parse("tel:" + phoneNumber));
		// Skipping the start when no app handles the intent avoids ActivityNotFoundException.
		if (intent.resolveActivity(shouyeActivity.getPackageManager()) != null) {
			shouyeActivity.startActivity(intent);
		}
	}

	private void startProgressDialog() {
		// Built lazily. stopProgressDialog sets it back to null, so each start after a stop makes
		// a fresh dialog, while two starts in a row reuse one.
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(shouyeActivity);
			progressDialog.setMessage("");
			progressDialog.setCanceledOnTouchOutside(false);
		}

		progressDialog.show();
	}

	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * Wires the pull gestures: pull-down reloads page 1 and replaces the rows, pull-up fetches the
	 * next page and appends.
	 */
	private class MyListener implements PullToRefreshLayout.OnRefreshListener {

		@Override
		public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
			// Reset before the request, so a non-empty result leaves it at 2.
			pageNo = 1;
			long TIME = System.currentTimeMillis() / 1000;// 时间戳
			String[] array = new String[] {
					"type=2",
					"give_id=" + OrderCommonBen.getUserId(shouyeActivity),
					"shop_id=" + OrderCommonBen.getShopId(shouyeActivity),
					"page=1",
					"channel=" + Encrypt.Channel, "app_id=" + Encrypt.AppId,
					"time=" + TIME };
			String url = Encrypt.GetUrl(array, ustr);
			new DownloadTask().execute(url);
		}

		@Override
		public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
			// Uses the counter as it stands. After page 1 and one non-empty load-more it is 3; an
			// empty page leaves it there, so the next pull asks for the same page again.
			long TIME = System.currentTimeMillis() / 1000;// 时间戳
			String[] array = new String[] {
					"type=2",
					"give_id=" + OrderCommonBen.getUserId(shouyeActivity),
					"shop_id=" + OrderCommonBen.getShopId(shouyeActivity),
					"page=" + pageNo,// 每多一页加一次
					"channel=" + Encrypt.Channel, "app_id=" + Encrypt.AppId,
					"time=" + TIME };
			String url = Encrypt.GetUrl(array, ustr);
			new LoadMoreTask().execute(url);

		}

	}

	private class MyBroadCast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Reloads page 1 from pageNo 1, so success moves the counter on to page 2.
			if (intent.getAction().equals("initSendList")) {
				pageNo = 1;
				initViews();
				adapter.notifyDataSetChanged();
			}
		}
	}
}
