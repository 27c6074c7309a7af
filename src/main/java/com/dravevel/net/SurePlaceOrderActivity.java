/*
 * Shows the order's garments from OrderCommonBen.lists with the total price, item count and
 * maximum cleaning day, and submits the order. On confirm, onClick checks the day field, and
 * addClothing URL-encodes a JSON array of garments from getJsonData together with the remark,
 * signs the parameters with Encrypt.GetUrl and fetches the URL on a plain thread. That thread
 * passes the reply text to cHandler on the main thread, which on code 20200 broadcasts "initList",
 * finishes this screen, calls App.destoryActivity and opens TakedOrderDetailsActivity. The
 * progress dialog shown before sending is dismissed by the handler whatever the reply.
 */
package com.dravevel.net;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dravevel.net.app.App;
import com.dravevel.net.entity.ClothingInfo;
import com.dravevel.net.net.HttpNet;
import com.dravevel.net.util.CustomProgressDialog;
import com.dravevel.net.util.Encrypt;
import com.dravevel.net.util.OrderCommonBen;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SurePlaceOrderActivity extends BaseActivity implements View.OnClickListener {

	private TextView TitleContent, order_num, order_price;
	private ImageButton TitleLeft, TitleRight, sure_order_btn;
	private EditText input_clear_day, input_remark;
	/**
	 * str holds the server reply; jsonData and input_str hold the URL-encoded products and remark,
	 * set by addClothing before the thread starts.
	 */
	private String str, jsonData, ustr, input_str;
	private ClothingListAdapter adapter;
	private ListView sure_listview;
	private CustomProgressDialog progressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sure_place_order);
		init();
	}

	private void init() {

		TitleContent = (TextView) findViewById(R.id.title_content);
		TitleLeft = (ImageButton) findViewById(R.id.title_left_btn);
		TitleRight = (ImageButton) findViewById(R.id.title_right_btn);
		TitleContent.setText("确认订单");
		TitleRight.setVisibility(View.GONE);
		sure_listview = (ListView) findViewById(R.id.sure_listview);
		order_num = (TextView) findViewById(R.id.order_num);
		order_price = (TextView) findViewById(R.id.order_price);
		input_clear_day = (EditText) findViewById(R.id.input_clear_day);
		input_remark = (EditText) findViewById(R.id.input_remark);
		sure_order_btn = (ImageButton) findViewById(R.id.sure_order_btn);

		adapter = new ClothingListAdapter(this);
		sure_listview.setDividerHeight(0);
		TitleLeft.setOnClickListener(this);
		sure_order_btn.setOnClickListener(this);
		// The adapter shares OrderCommonBen.lists by reference rather than a copy.
		adapter.setData(OrderCommonBen.lists);
		sure_listview.setAdapter(adapter);

		order_price.setText(OrderCommonBen.getOrderPrice() + " 元");
		order_num.setText(OrderCommonBen.lists.size() + " 件");
		// Prefilled with the order's maximum cleaning day; the user may edit it before sending.
		input_clear_day.setText(OrderCommonBen.getOrderMaxDay() + "");

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sure_order_btn:

			// The trimmed texts "" and "0" are rejected, as the value is trimmed when it is sent.
			if (input_clear_day.getText().toString().trim().equals("")
					|| input_clear_day.getText().toString().trim().equals("0")) {
				Toast.makeText(this, "天数不能为空或者0哦",
						Toast.LENGTH_LONG).show();
			} else {
				// Shown before the request; cHandler closes it once the reply arrives.
				startProgressDialog();
				addClothing();
			}

			break;
		case R.id.title_left_btn:
			this.finish();
			break;
		default:
			break;
		}
	}

	private void addClothing() {
		long TIME = System.currentTimeMillis() / 1000;

		try {

			// Encoding keeps the JSON's quotes, braces and commas from breaking the query string.
			jsonData = URLEncoder.encode(getJsonData(), "UTF-8");
			input_str = input_remark.getText().toString().trim();
			// An empty remark is sent as 无, so the remark parameter is never empty.
			if (input_str.equals("")) {
				input_str = "无";
			}
			input_str = URLEncoder.encode(input_str, "UTF-8");

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();

		}
		// Each entry is a name=value pair; Encrypt.GetUrl combines them with the path, and the
		// names are sent exactly as written.
		String[] array = {
				"order_number=" + OrderCommonBen.commonOrderNumber,
				"totel_price=" + OrderCommonBen.getOrderPrice(),
				"shop_id=" + OrderCommonBen.getShopId(SurePlaceOrderActivity.this),
				"products=" + jsonData,
				"subscribe_day="
						+ input_clear_day.getText().toString().trim(),
				"remark=" + input_str, "channel=" + Encrypt.Channel,
				"app_id=" + Encrypt.AppId, "time=" + TIME };
		ustr = "/order/enterProduct.html?";
		final String url = Encrypt.GetUrl(array, ustr);
		// The network call runs on a plain thread; the result goes through cHandler because views
		// may only be touched on the main thread.
		new Thread() {
			public void run() {
				str = HttpNet.getStringForGet(url);

				// what = 1 is the only value handleMessage acts on.
				Message message = cHandler.obtainMessage();
				message.what = 1;

				Bundle localBundle = new Bundle();

				localBundle.putString("str", str);
				message.setData(localBundle);
				cHandler.sendMessage(message);
			};

		}.start();

	}

	/**
	 * Created during field setup on the main thread, so handleMessage runs there.
	 */
	Handler cHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:

				try {
					String str = msg.getData().getString("str");
					// A null reply skips parsing, and the dialog is still closed below.
					if (str != null) {
						JSONObject jb;
						jb = new JSONObject(str);

						// Only code 20200 counts as success; any other code leaves this screen
						// open with no message.
						if (jb.getString("code").equals("20200")) {

							// The same intent is used twice: it is broadcast with action initList,
							// and then setClass points it at the detail screen, which receives the
							// action too.
							Intent intent = new Intent("initList");
							SurePlaceOrderActivity.this.sendBroadcast(intent);
							SurePlaceOrderActivity.this.finish();
							App.destoryActivity("addclothingactivity");
							intent.setClass(SurePlaceOrderActivity.this,
									TakedOrderDetailsActivity.class);
							SurePlaceOrderActivity.this.startActivity(intent);
						}
					}
				} catch (JSONException e) {

					e.printStackTrace();
				}
				// Reached after success, other codes, a null reply or a JSON error.
				stopProgressDialog();

				break;
			default:
				break;
			}

		}

	};

	/**
	 * Builds one JSON object per garment, in list order.
	 */
	private String getJsonData() {
		JSONArray ja = new JSONArray();

		for (int i = 0; i < OrderCommonBen.lists.size(); i++) {
			JSONObject ob = new JSONObject();

			try {
				ob.put("cothing", OrderCommonBen.lists.get(i).getClothingName());
				ob.put("service_type", OrderCommonBen.lists.get(i)
						.getClothingServiceType());
				ob.put("color", OrderCommonBen.lists.get(i).getClothingColor());
				ob.put("price", OrderCommonBen.lists.get(i).getClothingPrice());
				// areas is added only for a non-empty area, so area-free garments omit the key.
				if (!OrderCommonBen.lists.get(i).getClothingArea().equals("")) {
					ob.put("areas", OrderCommonBen.lists.get(i)
							.getClothingArea());
				}

				ob.put("flaws", OrderCommonBen.lists.get(i)
						.getClothingFlaw());

				ob.put("attachment", OrderCommonBen.lists.get(i)
						.getClothingGaccessory());
				ob.put("other_price", OrderCommonBen.lists.get(i)
						.getClothingAddServicePrice());
				// prices is the base price plus the add-on price, e.g. 20.0 + 5.0 gives 25.0, the
				// same sum the list shows as subtotal.
				ob.put("prices", OrderCommonBen.lists.get(i)
						.getClothingPrice()
						+ OrderCommonBen.lists.get(i)
								.getClothingAddServicePrice());
				ob.put("other_service", OrderCommonBen.lists.get(i)
						.getClothingAddService());

				// A garment whose put throws is caught before this line, so that garment is left
				// out of the array.
				ja.put(ob);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		return ja.toString();
	}

	/***
	 * 商品信息适配器
	 */
	public class ClothingListAdapter extends BaseAdapter {

		/**
		 * Replaced by OrderCommonBen.lists in setData.
		 */
		private List<ClothingInfo> mList = new ArrayList<ClothingInfo>();

		private LayoutInflater mInflater;

		private Context mContext;

		public void setData(List<ClothingInfo> data) {
			this.mList = data;
		}

		public ClothingListAdapter(Context context) {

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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final orderViewHolder holder;

			if (convertView == null) {
				holder = new orderViewHolder();

				convertView = mInflater.inflate(R.layout.take_clothing_adapter,
						null);

				holder.clothing_name = (TextView) convertView
						.findViewById(R.id.clothing_name);

				holder.clothing_accessory = (TextView) convertView
						.findViewById(R.id.clothing_accessory);
				holder.clothing_price = (TextView) convertView
						.findViewById(R.id.clothing_price);
				holder.clothing_addservice_price = (TextView) convertView
						.findViewById(R.id.clothing_addservice_price);
				holder.clothing_flaw = (TextView) convertView
						.findViewById(R.id.clothing_flaw);
				holder.clothing_addservice = (TextView) convertView
						.findViewById(R.id.clothing_addservice);
				holder.clothing_subtotal = (TextView) convertView
						.findViewById(R.id.clothing_subtotal);

				convertView.setTag(holder);
			} else {
				holder = (orderViewHolder) convertView.getTag();
			}
			// Builds the label from the service type 1, 2 or 3; an is_area of "0" leaves the area
			// out, and any other value appends it, e.g. "Shirt | 精洗 | white | 面积：1.5㎡".
			String serviceType = mList.get(position).getClothingServiceType();
			String is_area = mList.get(position).getClothingis_area();

			if (serviceType.equals("1")) {
				if (is_area.equals("0")) {
					holder.clothing_name.setText(mList.get(position)
							.getClothingName() + " | 普洗 | "
							+ mList.get(position).getClothingColor());
				} else {
					holder.clothing_name.setText(mList.get(position)
							.getClothingName()
							+ " | 普洗 | "
							+ mList.get(position).getClothingColor()
							+ " | 面积："
							+ mList.get(position).getClothingArea() + "㎡");
				}

			} else if (serviceType.equals("2")) {
				if (is_area.equals("0")) {
					holder.clothing_name.setText(mList.get(position)
							.getClothingName() + " | 精洗 | "
							+ mList.get(position).getClothingColor());
				} else {
					holder.clothing_name.setText(mList.get(position)
							.getClothingName()
							+ " | 精洗 | "
							+ mList.get(position).getClothingColor()
							+ " | 面积："
							+ mList.get(position).getClothingArea() + "㎡");
				}
			} else if (serviceType.equals("3")) {
				if (is_area.equals("0")) {
					holder.clothing_name.setText(mList.get(position)
							.getClothingName() + " | 单烫 | "
							+ mList.get(position).getClothingColor());
				} else {
					holder.clothing_name.setText(mList.get(position)
							.getClothingName()
							+ " | 单烫 | "
							+ mList.get(position).getClothingColor()
							+ " | 面积："
							+ mList.get(position).getClothingArea() + "㎡");
				}
			}

			holder.clothing_flaw.setText("衣物瑕疵:"
					+ mList.get(position).getClothingFlaw());
			holder.clothing_accessory.setText("衣物附件:"
					+ mList.get(position).getClothingGaccessory());
			holder.clothing_addservice.setText("附加服务:"
					+ mList.get(position).getClothingAddService());
			// The price line uses the same type-to-label mapping as the name.
			if (serviceType.equals("1")) {
				holder.clothing_price.setText("普洗:￥"
						+ mList.get(position).getClothingPrice());
			} else if (serviceType.equals("2")) {
				holder.clothing_price.setText("精洗:￥"
						+ mList.get(position).getClothingPrice());
			} else if (serviceType.equals("3")) {
				holder.clothing_price.setText("单烫:￥"
						+ mList.get(position).getClothingPrice());
			}

			holder.clothing_addservice_price.setText("附加:￥"
					+ mList.get(position).getClothingAddServicePrice());
			// The subtotal is the same sum that getJsonData sends as prices.
			Double clothing_price = mList.get(position).getClothingPrice()
					+ mList.get(position).getClothingAddServicePrice();
			holder.clothing_subtotal.setText("小计:￥" + clothing_price);

			return convertView;
		}
	}

	/**
	 * Holds the row's seven text views in the view tag so recycled rows skip findViewById.
	 */
	class orderViewHolder {

		TextView clothing_name;
		TextView clothing_accessory;
		TextView clothing_price;
		TextView clothing_addservice_price;
		TextView clothing_flaw;
		TextView clothing_addservice;
		TextView clothing_subtotal;
	}

	/**
	 * Creates the dialog once and reuses it while the field is not null.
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
	 * Nulls the field after dismissing so the next start builds a new dialog.
	 */
	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

}
