/*
 * Shows a pull-to-refresh list of orders fetched over HTTP for the current user and shop, and
 * starts taking an order when a row is confirmed. init inflates the layout, wires the listeners
 * and calls initViews, which sends a page-1 request through DownloadTask. Pull-down, the retry
 * button and the "initList" broadcast also reload page 1 through DownloadTask, which replaces the
 * rows. Pull-up sends page pageNo through LoadMoreTask, which appends rows. All of these share
 * lists, pageNo and reflash on the UI thread. Tapping a row opens a confirm dialog that leads to
 * AddClothingInfoActivity.
 */
package com.dravevel.net.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.ListView;
import android.widget.TextView;

import com.dravevel.net.AddClothingInfoActivity;
import com.dravevel.net.CollectClothingActivity;
import com.dravevel.net.R;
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

public class CollectOrderingView extends LinearLayout{
	View view;
	/**
	 * Set by casting the view's context in init, so this view only works when inflated by a
	 * CollectClothingActivity; any other context makes the cast throw ClassCastException.
	 */
	private CollectClothingActivity shouyeActivity;
	private PullToRefreshLayout refresh_view;
	private PullableListView mListView;
	/**
	 * Rows on screen. DownloadTask clears and refills this list and LoadMoreTask appends to it,
	 * and the adapter holds this same list after setData, so each change shows after
	 * notifyDataSetChanged.
	 */
	private List<Map<String,Object>> lists = new ArrayList<Map<String, Object>>();
	private OrderListAdapter adapter;
	/**
	 * Next page that pull-up asks for. A non-empty page-1 load sets it to 2, and each non-empty
	 * load-more adds one, e.g. 2 then 3; an empty or failed load leaves it unchanged, so the same
	 * page is asked for again.
	 */
	private int pageNo = 1;
	private CustomProgressDialog progressDialog = null;//加载进度条
	private LinearLayout fail_lout;
	private ImageButton reset_btn;
	private TextView none_order;
	//拼接url参数
	private String ustr = "/order/getListByTakePage.html?";
	/**
	 * Stays false until the first DownloadTask finishes, so the initial load, which no pull
	 * gesture started, never calls refreshFinish; after that it stays true.
	 */
	private boolean reflash = false;
	//广播接收者
	private MyBroadCast broadCast;

	public CollectOrderingView(Context context) {
		super(context);
		init();
	}
	
	public CollectOrderingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	@SuppressLint("NewApi")
	public CollectOrderingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	private void init() {
		view = View.inflate(getContext(), R.layout.view_collect_ing, this);
		shouyeActivity = (CollectClothingActivity) getContext();
		pageNo = 1;
		none_order = (TextView) findViewById(R.id.none_order);
		fail_lout =  (LinearLayout) findViewById(R.id.fail_lout);
		reset_btn = (ImageButton) findViewById(R.id.reset_btn);
		refresh_view = (PullToRefreshLayout) findViewById(R.id.refresh_view);
		mListView = (PullableListView) findViewById(R.id.pullrefresh);
		refresh_view.setOnRefreshListener(new MyListener());
		mListView.setDividerHeight(0);
		// The adapter is created here but is only attached to the list once a DownloadTask returns
		// a non-null result.
		adapter = new OrderListAdapter(shouyeActivity);
		//监听 刷新订单列表广播
		broadCast = new MyBroadCast();
		//初始化
		initViews();
	}
	
	// The receiver is registered on the activity while the view is attached, and unregistered
	// in onDetachedFromWindow, or the activity keeps a reference to this view.
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		shouyeActivity.registerReceiver(broadCast, new IntentFilter("initList"));
	}

	@Override
	protected void onDetachedFromWindow() {
		shouyeActivity.unregisterReceiver(broadCast);
		super.onDetachedFromWindow();
	}
	/**
	 * Builds the page-1 query (type, take_id, shop_id, page, channel, app_id and the time in
	 * seconds), passes it with ustr to Encrypt.GetUrl and starts the download. It also sets the
	 * click listeners again each time the broadcast calls it.
	 */
	private void initViews(){
		//获取使用当前时间，除以1000是为了转换成秒
		long TIME=System.currentTimeMillis()/1000;
		String[] array = new String[]{"type=1","take_id=" + OrderCommonBen.getUserId(shouyeActivity),
				"shop_id=" + OrderCommonBen.getShopId(shouyeActivity),"page=1","channel=" + Encrypt.Channel,"app_id=" + Encrypt.AppId,"time="+TIME};
		String url = Encrypt.GetUrl(array,ustr);
		//执行
		new DownloadTask().execute(url);
		//设置listview点击事件
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				@SuppressWarnings("unchecked")
				HashMap<String, String> map = (HashMap<String, String>) parent.getItemAtPosition(position);
				String order_number = map.get("order_number");
				String name = map.get("name");
				String phone = map.get("phone");
				String address = map.get("address");
				setSureDialog(order_number,name,phone,address);
			}
		});
		reset_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog opened here is closed in DownloadTask.onPostExecute whatever the
				// result.
				startProgressDialog();
				pageNo = 1;
				fail_lout.setVisibility(View.GONE);
				//获取使用当前时间，除以1000是为了转换成秒
				long TIME=System.currentTimeMillis()/1000;
				String[] array = new String[]{"type=1","take_id=" + OrderCommonBen.getUserId(shouyeActivity),
						"shop_id=" + OrderCommonBen.getShopId(shouyeActivity),"page=1","channel=" + Encrypt.Channel,"app_id=" + Encrypt.AppId,"time="+TIME};
				String url = Encrypt.GetUrl(array,ustr);
				//执行
				new DownloadTask().execute(url);
			}
		});
	}
	//创建读取条
	private void startProgressDialog() {
	    // Made lazily and set back to null on stop, so each show after a stop builds a new dialog.
	    if (progressDialog == null) {
	        progressDialog = CustomProgressDialog.createDialog(shouyeActivity);
	        progressDialog.setMessage("");
	        progressDialog.setCanceledOnTouchOutside(false);
	    }
	    progressDialog.show();
	}
	//停止读取条
	private void stopProgressDialog() {
	    if (progressDialog != null) {
	        progressDialog.dismiss();
	        progressDialog = null;
	    }
	}
	//拨打电话
	private void dialPhoneNumber(String s){

		Intent intent = new Intent(Intent.ACTION_DIAL);

		intent.setData(Uri.parse("tel:" + s));

		// Without an app that handles ACTION_DIAL, startActivity would throw
		// ActivityNotFoundException; with this check the tap simply does nothing.
		if (intent.resolveActivity(shouyeActivity.getPackageManager()) != null) {

			shouyeActivity.startActivity(intent);
		}

	}
	/**
	 * Shows the row's contact details. The intent carries no extras: the order number reaches the
	 * next screen only through the static OrderCommonBen.commonOrderNumber, set just before the
	 * activity starts.
	 */
	private void setSureDialog(final String ordernumber,String name,String phone,String address){
		AlertDialog.Builder mDg = new AlertDialog.Builder(shouyeActivity);
		mDg.setTitle("确认用户信息");
		mDg.setMessage("联系人："+name+"\n"+"电话："+phone+"\n"+"联系地址："+address);
		mDg.setPositiveButton("确定",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent();
				OrderCommonBen.commonOrderNumber = ordernumber;
				intent.setClass(shouyeActivity, AddClothingInfoActivity.class);
				shouyeActivity.startActivity(intent);
			}
		});
		mDg.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
		mDg.create();
		mDg.show();
	}
	//listview适配器
	public class OrderListAdapter extends BaseAdapter{
		private LayoutInflater mInflater;
		private Context mContext;
		private List<Map<String,Object>> mList = new ArrayList<Map<String,Object>>();
		public OrderListAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			mContext = context;
		}
		/**
		 * Keeps the caller's list itself, not a copy, which is why later changes to lists show
		 * after notifyDataSetChanged.
		 */
		public void setData(List<Map<String,Object>> data) {
			this.mList = data;
		}
		@Override
		public int getCount() {
			// A null list counts as empty, so the list shows no rows instead of failing.
			return mList == null ? 0:mList.size();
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
			orderViewHolder holder ;
			// A recycled row already holds its views in the tag, so findViewById runs only when a
			// new row is inflated.
			if (convertView==null) {
				holder = new orderViewHolder();			
				convertView = mInflater.inflate(R.layout.order_list_adapter,null);
				holder.order_number = (TextView) convertView.findViewById(R.id.order_number);
				holder.order_time = (TextView) convertView.findViewById(R.id.order_time);
				holder.order_people_name = (TextView) convertView.findViewById(R.id.order_people_name);
				holder.order_phone = (TextView) convertView.findViewById(R.id.order_phone);
				holder.order_address = (TextView) convertView.findViewById(R.id.order_address);
				holder.phone_btn = (ImageView) convertView.findViewById(R.id.phone_btn);
				convertView.setTag(holder);
			}else {
				holder = (orderViewHolder) convertView.getTag();
			}
			holder.order_number.setText("订单编号："+mList.get(position).get("order_number").toString());
			
			SimpleDateFormat sd = new SimpleDateFormat("yyyy年MM月dd号 HH:mm");
			// subscribe_time is seconds since the epoch; it is widened to long before multiplying
			// by 1000, e.g. 1500000000 gives 1500000000000 ms without int overflow.
			long time = Integer.parseInt(mList.get(position).get("subscribe_time").toString());
  			String date = sd.format(new Date(time * 1000));
			holder.order_time.setText("预约时间："+date);
			
			holder.order_people_name.setText("联系人："+mList.get(position).get("name").toString());
			holder.order_phone.setText("电话："+mList.get(position).get("phone").toString());
			holder.order_address.setText(mList.get(position).get("address").toString());
			// The listener is set again on every bind, and position is final, so a recycled row
			// dials the phone of the item it now shows.
			holder.phone_btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialPhoneNumber(mList.get(position).get("phone").toString());
				}
			});
			return convertView;
		}
	}
	class orderViewHolder{
		TextView order_number;
		TextView order_time;
		TextView order_people_name;
		TextView order_phone;
		TextView order_address;
		ImageView phone_btn;
	}
	//listview下拉刷新监听者
	private class MyListener implements PullToRefreshLayout.OnRefreshListener {
		@Override
		public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
			// Pull-down always goes back to page 1; DownloadTask then replaces the rows and moves
			// pageNo on.
			pageNo = 1;
			//获取使用当前时间，除以1000是为了转换成秒
			long TIME=System.currentTimeMillis()/1000;
			String[] array = new String[]{"type=1","take_id=" + OrderCommonBen.getUserId(shouyeActivity),
					"shop_id=" + OrderCommonBen.getShopId(shouyeActivity),"page=1","channel=" + Encrypt.Channel,"app_id=" + Encrypt.AppId,"time="+TIME};
			String url = Encrypt.GetUrl(array,ustr);
			//执行
			new DownloadTask().execute(url);
		}
		@Override
		public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
			//获取使用当前时间，除以1000是为了转换成秒
			long TIME=System.currentTimeMillis()/1000;
			// Unlike refresh, this sends the current pageNo, so the request depends on earlier
			// loads having advanced it.
			String[] array = new String[]{"type=1","take_id=" + OrderCommonBen.getUserId(shouyeActivity),
					"shop_id=" + OrderCommonBen.getShopId(shouyeActivity),"page="+pageNo,"channel=" + Encrypt.Channel,"app_id=" + Encrypt.AppId,"time="+TIME};
			String url = Encrypt.GetUrl(array,ustr);
			//执行
			new LoadMoreTask().execute(url);
		}
	}
	//加载数据(下拉)
	private class DownloadTask extends AsyncTask<String, Void, List<Map<String,Object>>>{
		@Override
		protected List<Map<String,Object>> doInBackground(String... params) {
			HttpClient client = new DefaultHttpClient();
			HttpGet get = new HttpGet(params[0]);
			HttpResponse hr;
			//创建集合存放数据，得到json格式的数据，然后一个个添加到集合里面
			List<Map<String,Object>> list = null;
			try {
				hr = client.execute(get);
				if (hr.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					// Created before the body is read, so a read or JSON error after this point
					// returns an empty or partly filled list, not null.
					list = new ArrayList<Map<String,Object>>();
					String str = EntityUtils.toString(hr.getEntity(), "UTF-8");
					System.out.println(str);
					JSONObject json = new JSONObject(str);
					// Only code "20200" counts as success; any other code leaves the list empty,
					// which shows the "no orders" text.
					if (json.getString("code").equals("20200")) {//判断返回码
						JSONArray result = json.getJSONArray("result");
						for (int i = 0; i < result.length(); i++) {
							JSONObject jb = result.getJSONObject(i);
							Map<String,Object> map = new HashMap<String, Object>();
							JSONObject address_info = jb.getJSONObject("address_info");
							map.put("order_number", jb.getString("order_number"));
							map.put("subscribe_time", jb.getString("subscribe_time"));
							map.put("name", address_info.getString("name"));
							map.put("phone", address_info.getString("phone"));
							map.put("address", address_info.getString("address"));
							list.add(map);
						}
					}else {
						System.out.println(str+"返回码");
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
		protected void onPostExecute(List<Map<String,Object>> result) {
			// Failure: shows the retry layout and empties the rows. refreshFinish(1) reports the
			// failed pull, but only after the first load.
			if (result == null) {
				fail_lout.setVisibility(View.VISIBLE);
				// pageNo is back at 1, so the old rows go too, or a load-more would add page 1 again.
				lists.clear();
				adapter.notifyDataSetChanged();
				if (reflash) {
					refresh_view.refreshFinish(1);
				}
			}else if (result.size()>0){//判断数据是否为空
				none_order.setVisibility(View.GONE);//文本提示隐藏
				lists.clear();
				lists.addAll(result);
				adapter.setData(lists);
				// The adapter is attached here, the first place it can be, because a load-more
				// before any successful download would have no list to fill.
				mListView.setAdapter(adapter);
				adapter.notifyDataSetChanged();//刷新adapter
				pageNo++;//页数加一
				if (reflash) {
					refresh_view.refreshFinish(0);
				}
			}else if (result.size() == 0) {//集合为空
				lists.clear();
				adapter.setData(lists);
				// Attached here too, so rows that a later load-more appends are shown.
				mListView.setAdapter(adapter);
				adapter.notifyDataSetChanged();//清空adapter
				none_order.setVisibility(View.VISIBLE);//显示文本提示
				if (reflash) {
					refresh_view.refreshFinish(0);
				}
			}
			stopProgressDialog();
			// From now on, refreshFinish is called, since later loads come from a pull gesture or
			// a retry.
			reflash = true;
			super.onPostExecute(result);
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}
	//加载更多数据(上拉)
	private class LoadMoreTask extends AsyncTask<String, Void, List<Map<String,Object>>>{
		@Override
		protected List<Map<String,Object>> doInBackground(String... params) {
			HttpClient client = new DefaultHttpClient();
			HttpGet get = new HttpGet(params[0]);
			HttpResponse hr;
			// Never null, so onPostExecute can call size() directly; a failed request looks just
			// like an empty page.
			List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
			try {
				hr = client.execute(get);
				if (hr.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String str = EntityUtils.toString(hr.getEntity(), "UTF-8");
					JSONObject json = new JSONObject(str);
					if (json.getString("code").equals("20200")) {//判断返回码
						JSONArray result = json.getJSONArray("result");
						for (int i = 0; i < result.length(); i++) {
							JSONObject jb = result.getJSONObject(i);
							Map<String,Object> map = new HashMap<String, Object>();
							JSONObject address_info = jb.getJSONObject("address_info");
							map.put("order_number", jb.getString("order_number"));
							map.put("subscribe_time", jb.getString("subscribe_time"));
							map.put("name", address_info.getString("name"));
							map.put("phone", address_info.getString("phone"));
							map.put("address", address_info.getString("address"));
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
		protected void onPostExecute(List<Map<String,Object>> result) {
			// Only a non-empty page appends rows and advances pageNo; loadmoreFinish(0) runs
			// either way, so the pull-up indicator is always closed.
			if (result.size()>0) {
				lists.addAll(result);
				adapter.setData(lists);
				adapter.notifyDataSetChanged();//刷新adapter
				pageNo++;//页数加一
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
	//广播接收器(监听 获取订单)
	private class MyBroadCast extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// Sent by other screens to reload. initViews resets to page 1 and starts a new
			// DownloadTask; it only arrives while this view is attached.
			if (intent.getAction().equals("initList")) {
				pageNo = 1;
				initViews();
				adapter.notifyDataSetChanged();//刷新adapter
			}
		}
		
	}
}
