/*
 * Shows a paged list of order rows (number, give time, contact name, phone, address) for the
 * current user and shop inside a SendClothingActivity. The constructor inflates the layout and at
 * once requests page 1. Pull-down refresh, the retry button and an "initSendList" broadcast also
 * reload page 1 through DownloadTask, which replaces the rows. Pull-up runs LoadMoreTask, which
 * appends them. Both tasks turn the JSON result into maps held in the field lists that
 * OrderListAdapter renders, and pageNo holds the next page to request. Tapping a row starts
 * SureGiveOrderActivity, and a row's phone icon opens the dialer.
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

public class SendOrderingView extends LinearLayout {
	private LinearLayout fail_lout;
	private ImageButton reset_btn;
	private SendClothingActivity shouyeActivity;
	private PullableListView mListView;
	View view;
	private PullToRefreshLayout refresh_view;
	private OrderListAdapter adapter;
	private TextView none_order;
	/**
	 * Shared with the adapter through setData, so clearing or appending here changes what the list
	 * shows once notifyDataSetChanged runs.
	 */
	private List<Map<String, Object>> lists = new ArrayList<Map<String, Object>>();
	/**
	 * Next page for load-more: a page-1 load that returns rows sets it to 2, and each non-empty
	 * load-more adds one more.
	 */
	private int pageNo = 1;
	private MyBroadCast broadCast;
	private CustomProgressDialog progressDialog = null;
	private String ustr = "/order/getListByGivePage.html?";

	public SendOrderingView(Context context) {
		super(context);
		init();
	}

	public SendOrderingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@SuppressLint("NewApi")
	public SendOrderingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {

		// Passing this as root puts the layout's children inside this LinearLayout, so the
		// findViewById calls below find them.
		view = inflate(getContext(), R.layout.view_send_ing, this);
		// The cast requires the view's context to be a SendClothingActivity itself; any other
		// context throws ClassCastException.
		shouyeActivity = (SendClothingActivity) getContext();
		pageNo = 1;
		none_order = (TextView) findViewById(R.id.none_order);
		this.fail_lout = (LinearLayout) findViewById(R.id.fail_lout);
		this.reset_btn = (ImageButton) findViewById(R.id.reset_btn);
		refresh_view = (PullToRefreshLayout) findViewById(R.id.refresh_view);
		mListView = (PullableListView) findViewById(R.id.pullrefresh);
		refresh_view.setOnRefreshListener(new MyListener());
		mListView.setDividerHeight(0);
		// The adapter is attached to the list only when DownloadTask delivers a result.
		adapter = new OrderListAdapter(shouyeActivity);
		broadCast = new MyBroadCast();

		// Starts the first network load from the constructor.
		initViews();

	}

	// Registered on each attach and released in onDetachedFromWindow. Any "initSendList"
	// broadcast reloads the first page.
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		shouyeActivity.registerReceiver(broadCast, new IntentFilter(
				"initSendList"));
	}

	@Override
	protected void onDetachedFromWindow() {
		// Balances the registration made on attach; Android throws IllegalArgumentException when
		// unregistering a receiver that is not registered.
		shouyeActivity.unregisterReceiver(broadCast);
		super.onDetachedFromWindow();
	}

	/**
	 * Builds the seven key=value query parts and the path ustr, has Encrypt.GetUrl turn them into
	 * the URL and starts DownloadTask. It also (re)installs the retry and row-click listeners, so
	 * each broadcast call replaces them.
	 */
	private void initViews() {
		// Unix time in seconds, sent as the time parameter.
		long TIME = System.currentTimeMillis() / 1000;
		String type = "type=1";
		String give_id = "give_id="
				+ OrderCommonBen.getUserId(shouyeActivity);
		String shop_id = "shop_id="
				+ OrderCommonBen.getShopId(shouyeActivity);
		String pageNo = "page=1";
		String channel = "channel=" + Encrypt.Channel;
		String app_id = "app_id=" + Encrypt.AppId;
		String time = "time=" + TIME;
		String[] content = { type, give_id, shop_id, pageNo, channel, app_id,
				time };

		String url = Encrypt.GetUrl(content, ustr);
		new DownloadTask().execute(url);
		reset_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startProgressDialog();
				fail_lout.setVisibility(View.GONE);
				// Qualified because the local String pageNo declared below shadows the field
				// inside this method.
				SendOrderingView.this.pageNo = 1;
				long TIME = System.currentTimeMillis() / 1000;
				String type = "type=1";
				String give_id = "give_id="
						+ OrderCommonBen.getUserId(shouyeActivity);
				String shop_id = "shop_id="
						+ OrderCommonBen.getShopId(shouyeActivity);
				String pageNo = "page=1";
				String channel = "channel=" + Encrypt.Channel;
				String app_id = "app_id=" + Encrypt.AppId;
				String time = "time=" + TIME;
				String[] content = { type, give_id, shop_id, pageNo, channel,
						app_id, time };
				String url = Encrypt.GetUrl(content, ustr);
				new DownloadTask().execute(url);
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				HashMap<String, String> map = (HashMap<String, String>) parent
						.getItemAtPosition(position);
				Intent intent = new Intent();
				// The order number reaches the next screen through this static field, not the
				// Intent, so it is set before startActivity.
				OrderCommonBen.commonOrderNumber = map.get("order_number");
				intent.setClass(shouyeActivity, SureGiveOrderActivity.class);
				shouyeActivity.startActivity(intent);

			}
		});
	}

	/**
	 * Creates the dialog lazily, so the first call builds it and later calls reuse it until
	 * stopProgressDialog clears it.
	 */
	private void startProgressDialog() {
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(shouyeActivity);
			progressDialog.setMessage("");
			progressDialog.setCanceledOnTouchOutside(false);
		}
		progressDialog.show();
	}

	/**
	 * Runs after every DownloadTask result, even with no dialog shown; the null check covers that,
	 * and clearing the field makes the next start build a new dialog.
	 */
	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	private class MyListener implements PullToRefreshLayout.OnRefreshListener {
		@Override
		public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
			// Refers to the field, because the local pageNo below is not declared yet at this
			// point.
			pageNo = 1;
			long TIME = System.currentTimeMillis() / 1000;
			String type = "type=1";
			String give_id = "give_id="
					+ OrderCommonBen.getUserId(shouyeActivity);
			String shop_id = "shop_id="
					+ OrderCommonBen.getShopId(shouyeActivity);
			String pageNo = "page=1";
			String channel = "channel=" + Encrypt.Channel;
			String app_id = "app_id=" + Encrypt.AppId;
			String time = "time=" + TIME;
			String[] content = { type, give_id, shop_id, pageNo, channel,
					app_id, time };
			String url = Encrypt.GetUrl(content, ustr);
			new DownloadTask().execute(url);
		}

		@Override
		public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
			long TIME = System.currentTimeMillis() / 1000;
			String type = "type=1";
			String give_id = "give_id="
					+ OrderCommonBen.getUserId(shouyeActivity);
			String shop_id = "shop_id="
					+ OrderCommonBen.getShopId(shouyeActivity);
			// Named pageNo1 so the field pageNo stays readable here; after page 1 has loaded, this
			// asks for page=2.
			String pageNo1 = "page=" + pageNo;
			String channel = "channel=" + Encrypt.Channel;
			String app_id = "app_id=" + Encrypt.AppId;
			String time = "time=" + TIME;
			String[] content = { type, give_id, shop_id, pageNo1, channel,
					app_id, time };
			String url = Encrypt.GetUrl(content, ustr);
			new LoadMoreTask().execute(url);

		}

	}

	/**
	 * 首次加载之后为 true，此后刷新结果需要结束下拉刷新状态
	 * 
	 */
	private boolean reflash = false;

	private class DownloadTask extends
			AsyncTask<String, Void, List<Map<String, Object>>> {
		@Override
		protected List<Map<String, Object>> doInBackground(String... params) {
			// Runs off the UI thread. It returns null only when the response is not 200 or the
			// request throws before the list is made. A code other than "20200" gives an empty
			// list, and a parse error after the list is made gives the rows read so far.
			HttpClient client = new DefaultHttpClient();
			HttpGet get = new HttpGet(params[0]);
			HttpResponse response;
			// Shadows the field lists; onPostExecute works on the field.
			List<Map<String, Object>> lists = null;
			JSONObject json;
			try {
				response = client.execute(get);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					lists = new ArrayList<Map<String, Object>>();
					String entity = EntityUtils.toString(response.getEntity(),
							"UTF-8");
					json = new JSONObject(entity);
					if (json.getString("code").equals("20200")) {
						JSONArray result = json.getJSONArray("result");
						for (int i = 0; i < result.length(); i++) {
							JSONObject jb = (JSONObject) result.getJSONObject(i);
							Map<String, Object> map = new HashMap<String, Object>();
							JSONObject address_info = jb.getJSONObject("address_info");
							map.put("order_number", jb.getString("order_number"));
							map.put("subscribe_give_time", jb.getString("subscribe_give_time"));
							map.put("name", address_info.getString("name"));
							map.put("phone", address_info.getString("phone"));
							map.put("address", address_info.getString("address"));
							lists.add(map);
						}
						return lists;
					} else {
						System.out.println(entity + "返回码");
					}
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return lists;
		}

		@Override
		protected void onPostExecute(List<Map<String, Object>> result) {

			// Null means the request failed, so the retry layout is shown.
			if (result == null) {
				fail_lout.setVisibility(View.VISIBLE);
				// pageNo is back at 1, so the old rows go too, or a load-more would add page 1 again.
				lists.clear();
				adapter.notifyDataSetChanged();
				if (reflash) {
					refresh_view.refreshFinish(1);
				}
			} else {
				if (result.size() > 0) {
					none_order.setVisibility(View.GONE);
					// The field is refilled in place rather than replaced, so the adapter keeps
					// the same list object.
					lists.clear();
					lists.addAll(result);
					adapter.setData(lists);
					mListView.setAdapter(adapter);
					adapter.notifyDataSetChanged();
					// Moves from 1 to 2, so the next load-more asks for page 2.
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
			}
			stopProgressDialog();
			// Set after each result, so every load after the constructor's one ends the pull-down
			// state.
			reflash = true;
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}

	/**
	 * 上拉加载更多
	 * 
	 */
	private class LoadMoreTask extends
			AsyncTask<String, Void, List<Map<String, Object>>> {
		@Override
		protected List<Map<String, Object>> doInBackground(String... params) {
			// The list is created before the request, so failures give an empty or partial list,
			// never null, and onPostExecute can call size() without a null check.
			HttpClient client = new DefaultHttpClient();
			HttpGet get = new HttpGet(params[0]);
			HttpResponse response;
			List<Map<String, Object>> lists = new ArrayList<Map<String, Object>>();
			JSONObject json;
			try {
				response = client.execute(get);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String entity = EntityUtils.toString(response.getEntity(),
							"UTF-8");
					json = new JSONObject(entity);
					if (json.getString("code").equals("20200")) {
						JSONArray result = json.getJSONArray("result");
						for (int i = 0; i < result.length(); i++) {
							JSONObject jb = (JSONObject) result.getJSONObject(i);
							Map<String, Object> map = new HashMap<String, Object>();
							JSONObject address_info = jb.getJSONObject("address_info");
							map.put("order_number", jb.getString("order_number"));
							map.put("subscribe_give_time", jb.getString("subscribe_give_time"));
							map.put("name", address_info.getString("name"));
							map.put("phone", address_info.getString("phone"));
							map.put("address", address_info.getString("address"));
							lists.add(map);
						}
						return lists;
					} else {
						System.out.println(entity + "返回码");
					}
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return lists;
		}

		@Override
		protected void onPostExecute(List<Map<String, Object>> result) {
			// For example, with pageNo 2 and 10 returned rows, the rows are appended and pageNo
			// becomes 3. An empty result leaves pageNo unchanged, so the next pull asks for the
			// same page again.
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
	}

	private class MyBroadCast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Resets paging and reloads page 1. The notify below only redraws the current rows;
			// the new ones replace them when DownloadTask finishes.
			if (intent.getAction().equals("initSendList")) {
				pageNo = 1;
				initViews();
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * 配送订单正在配送复用列表
	 * 
	 */
	public class OrderListAdapter extends BaseAdapter {
		/**
		 * Row adapter over a list of maps with the keys order_number, subscribe_give_time, name,
		 * phone and address.
		 */
		private LayoutInflater mInflater;
		private Context mContext;

		public void setData(List<Map<String, Object>> mList) {
			this.mList = mList;
		}

		private List<Map<String, Object>> mList = new ArrayList<Map<String, Object>>();// 数据

		public OrderListAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
			this.mContext = context;
		}

		@Override
		public int getCount() {
			// A null list from setData counts as empty.
			return mList == null ? 0 : mList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the row's map; the row-click listener reads order_number from it through
			// getItemAtPosition.
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			orderViewHolder holder;
			// Standard holder reuse: child views are looked up once per inflated row and cached in
			// the tag.
			if (convertView == null) {
				holder = new orderViewHolder();
				convertView = mInflater.inflate(R.layout.order_list_adapter,
						null);
				holder.order_number = (TextView) convertView
						.findViewById(R.id.order_number);
				holder.order_time = (TextView) convertView
						.findViewById(R.id.order_time);
				holder.order_people_name = (TextView) convertView
						.findViewById(R.id.order_people_name);
				holder.order_phone = (TextView) convertView
						.findViewById(R.id.order_phone);
				holder.order_address = (TextView) convertView
						.findViewById(R.id.order_address);
				holder.phone_btn = (ImageView) convertView
						.findViewById(R.id.phone_btn);
				convertView.setTag(holder);
			} else {
				holder = (orderViewHolder) convertView.getTag();
			}
			holder.order_number.setText("订单编号：" + mList.get(position).get("order_number").toString());
			SimpleDateFormat sd = new SimpleDateFormat("yyyy年MM月dd号 HH:mm");
			// The value must be decimal seconds that fit in an int, or parseInt throws. Because
			// time is a long, time * 1000 does not overflow: 86400 seconds becomes 86,400,000 ms.
			long time  =Integer.parseInt(mList.get(position).get("subscribe_give_time").toString());
			String date = sd.format(new Date(time *1000));
			holder.order_time.setText("配送时间：" + date);
			holder.order_people_name.setText("联系人："
					+ mList.get(position).get("name").toString());
			holder.order_phone.setText("电话："
					+ mList.get(position).get("phone").toString());
			holder.order_address.setText(mList.get(position).get("address")
					.toString());
			// A new listener is set on each bind so a recycled row dials the phone of the position
			// it now shows.
			holder.phone_btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialPhoneNumber(mList.get(position).get("phone").toString());
				}
			});
			return convertView;
		}
	}

	/**
	 * Caches one row's child views so getView can skip findViewById when reusing a row.
	 */
	class orderViewHolder {
		TextView order_number;
		TextView order_time;
		TextView order_people_name;
		TextView order_phone;
		TextView order_address;
		ImageView phone_btn;

	}

	/**
	 * Opens the dialer with the number filled in, without placing the call. The resolveActivity
	 * check skips startActivity when nothing handles ACTION_DIAL, which would otherwise throw
	 * ActivityNotFoundException.
	 */
	private void dialPhoneNumber(String phoneNumber) {
		Intent intent = new Intent(Intent.ACTION_DIAL);
		intent.setData(Uri.parse("tel:" + phoneNumber));
		if (intent.resolveActivity(shouyeActivity.getPackageManager()) != null) {
			shouyeActivity.startActivity(intent);
		}
	}
}
