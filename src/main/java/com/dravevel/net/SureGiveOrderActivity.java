/*
 * Shows one order's details for delivery, loaded by the order number held in OrderCommonBen, and
 * lets the user record a cash payment or confirm delivery. Each of the three requests builds its
 * query with a seconds timestamp and fetches it on a background thread through HttpNet. The reply
 * body goes to the shared handler, which parses the JSON and updates views on the main thread. The
 * order details reply fills the header texts, the product list behind ClothingListAdapter and
 * pay_status, which then decides what the confirm button does. A successful cash payment reruns
 * init to reload the order, and a successful delivery sends the initSendList broadcast and closes
 * the screen.
 */
package com.dravevel.net;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dravevel.net.net.HttpNet;
import com.dravevel.net.pulltorefresh.PullToRefreshLayout;
import com.dravevel.net.util.CustomProgressDialog;
import com.dravevel.net.util.Encrypt;
import com.dravevel.net.util.OrderCommonBen;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ResourceAsColor")
public class SureGiveOrderActivity extends BaseActivity implements View.OnClickListener
{
	/**
	 * Product rows parsed from the details reply, one map per product with string values; the
	 * adapter is given this same list, so clearing it here also empties the shown rows.
	 */
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	private ClothingListAdapter adapter;
	private TextView title_content,order_num,order_price,order_number,order_people,order_phone,order_address,order_status,order_pay_way,
	                   coupon_orprice,coupon_gold,coupon_price,order_give_time,order_remark;
	private RelativeLayout pay_lout,pay_way_lout,button_lout;
    private LinearLayout pay_money_lout,order_lout,time_lout;
	private ImageButton title_left_btn,cash_pay_btn,sure_give_btn;
	private ListView sure_listview;
	/**
	 * Created lazily by startProgressDialog and set back to null by stopProgressDialog, so each
	 * show after a stop builds a fresh dialog.
	 */
	private CustomProgressDialog progressDialog = null;
    /**
     * Copied from the last details reply; it is null until the first reply parses, and until then
     * the confirm-delivery button does nothing.
     */
    private String pay_status;
    private PullToRefreshLayout refresh_view;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sure_give_order);
		init();
	}

	/**
	 * Binds every view and listener, builds a new adapter and starts the first load with the
	 * spinner up. It is called again after a successful cash payment, which repeats all of this on
	 * the same layout.
	 */
	private void init()
	{
		startProgressDialog();
		title_left_btn = (ImageButton) findViewById(R.id.title_left_btn);
		title_content = (TextView) findViewById(R.id.title_content);
		title_left_btn.setOnClickListener(this);
		
		refresh_view = (PullToRefreshLayout) findViewById(R.id.refresh_view);
	    sure_listview = (ListView)findViewById(R.id.sure_listview);
	    order_num = (TextView)findViewById(R.id.order_num);
	    order_price = (TextView)findViewById(R.id.order_price);
	    order_number = (TextView)findViewById(R.id.order_number);
	    order_people = (TextView)findViewById(R.id.order_people);
	    order_phone = (TextView)findViewById(R.id.order_phone);
	    order_address = (TextView)findViewById(R.id.order_address);
	    order_status = (TextView)findViewById(R.id.order_status);
	    order_pay_way = (TextView)findViewById(R.id.order_pay_way);
	    coupon_orprice = (TextView)findViewById(R.id.coupon_orprice);
	    coupon_gold = (TextView)findViewById(R.id.coupon_gold);
	    coupon_price = (TextView)findViewById(R.id.coupon_price);
	    order_give_time = (TextView)findViewById(R.id.order_give_time);
	    order_remark = (TextView)findViewById(R.id.order_remark);
	    cash_pay_btn = (ImageButton)findViewById(R.id.cash_pay_btn);
	    sure_give_btn = (ImageButton)findViewById(R.id.sure_give_btn);
	    pay_lout = (RelativeLayout)findViewById(R.id.pay_lout);
	    pay_way_lout = (RelativeLayout)findViewById(R.id.pay_way_lout);
	    button_lout = (RelativeLayout)findViewById(R.id.button_lout);
	    pay_money_lout = (LinearLayout)findViewById(R.id.pay_money_lout);
	    order_lout = (LinearLayout)findViewById(R.id.order_lout);
	    time_lout = (LinearLayout)findViewById(R.id.time_lout);
	    refresh_view.setOnRefreshListener(new MyListener());
	    
	    cash_pay_btn.setOnClickListener(this);
	    sure_give_btn.setOnClickListener(this);
	    
		// A fresh adapter is made on every init; it has no rows until the details reply calls
		// setData.
		adapter = new ClothingListAdapter(this);
		sure_listview.setDividerHeight(0);
	    initdata();
	}


	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.title_left_btn:
			finish();
			break;
		case R.id.cash_pay_btn:
            setDialog();
			break;
		case R.id.sure_give_btn:
			// Only "1" and "2" are acted on: "1" warns that the user has not paid yet, and "2"
			// asks to confirm delivery. Null or any other status ignores the tap.
			if("1".equals(pay_status))
			{
				Toast.makeText(SureGiveOrderActivity.this, "该订单尚未支付，请用户先支付", Toast.LENGTH_LONG).show();
			}else if("2".equals(pay_status))
			{
				setGiveDialog();
			}
			break;

		}
	}
	

	private void initdata()
	{
		// Cleared before the reload so a refresh does not append the products a second time, and
		// the list view is told at once, or its next layout during the pull throws.
		list.clear();
		adapter.notifyDataSetChanged();
		// Seconds since the epoch, not milliseconds, are sent as the time parameter.
		long TIME = System.currentTimeMillis()/1000; 
		String[] array = new String[]{"order_number="+OrderCommonBen.commonOrderNumber,"channel=" + Encrypt.Channel,"app_id=" + Encrypt.AppId,"time="+TIME};
		String ustr = "/order/getInfo.html?";
		// Encrypt.GetUrl turns the parameter strings and the path into the request URL.
		final String url = Encrypt.GetUrl(array, ustr);
		// The GET runs off the main thread; its body, which may be null, reaches the handler as
		// message 1 under the key detaildata, and the views are updated there.
		Thread thread = new Thread()
		{
			@Override
			public void run()
			{
				String mHttpNetResult = HttpNet.getStringForGet(url);
				Message msg = handler.obtainMessage();
				msg.what = 1;
				Bundle localBundle = new Bundle();
				localBundle.putString("detaildata", mHttpNetResult);
				msg.setData(localBundle);
				handler.sendMessage(msg);
			}
		};
		thread.start();
	}

    /**
     * Unlike moneyPay, it also sends the shop id from OrderCommonBen. It empties the product rows
     * before the request, so the list stays blank while the screen waits to close.
     */
    private void sureGive()
    {
      list.clear();
      adapter.notifyDataSetChanged();
      long TIME = System.currentTimeMillis()/1000; 
  	  String[] array = new String[]{"order_number="+OrderCommonBen.commonOrderNumber,"shop_id="+OrderCommonBen.getShopId(this),"channel=" + Encrypt.Channel,"app_id=" + Encrypt.AppId,"time="+TIME};
  	  String ustr = "/order/overGive.html?";
	  final String url = Encrypt.GetUrl(array, ustr);
	  // The reply is posted as message 3 under the key str.
	  Thread thread = new Thread()
		{
			@Override
			public void run()
			{
				String mHttpNetResult = HttpNet.getStringForGet(url);
				Message msg = handler.obtainMessage();
				msg.what = 3;
				Bundle localBundle = new Bundle();
				localBundle.putString("str", mHttpNetResult);
				msg.setData(localBundle);
				handler.sendMessage(msg);
			}
		};
		thread.start();
    }
    
    /**
     * Records a cash payment. The list is left in place, since a success reloads it through init.
     */
    private void moneyPay()
    {
    	long TIME = System.currentTimeMillis()/1000; 
    	String[] array = new String[]{"order_number="+OrderCommonBen.commonOrderNumber,"channel=" + Encrypt.Channel,"app_id=" + Encrypt.AppId,"time="+TIME};
  	    String ustr = "/order/moneyPay.html?";
  	    final String url = Encrypt.GetUrl(array, ustr);
  	    // The reply is posted as message 2 under the key paydata.
  	    Thread thread = new Thread()
		{
			@Override
			public void run()
			{
				String mHttpNetResult = HttpNet.getStringForGet(url);
				Message msg = handler.obtainMessage();
				msg.what = 2;
				Bundle localBundle = new Bundle();
				localBundle.putString("paydata", mHttpNetResult);
				msg.setData(localBundle);
				handler.sendMessage(msg);
			}
		};
		thread.start();
    }
    
    /**
     * Asks for confirmation before cash payment. Only the positive button shows the spinner and
     * sends the request; the negative one just closes the dialog.
     */
    private void setDialog()
    {
    	AlertDialog.Builder builder = new AlertDialog.Builder(SureGiveOrderActivity.this);
		builder.setTitle("温馨提示");
		builder.setMessage("确认现金支付吗？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
		{
			
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				startProgressDialog();
			    moneyPay();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
		{
			
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
			}
		});
		builder.create();
		builder.show();
    }
    
    /**
     * Follows the same confirmation pattern as setDialog, but the positive button calls sureGive.
     */
    private void setGiveDialog()
    {
    	AlertDialog.Builder builder = new AlertDialog.Builder(SureGiveOrderActivity.this);
		builder.setTitle("温馨提示");
		builder.setMessage("确认配送完成吗？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
		{
			
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				startProgressDialog();
			    sureGive();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
		{
			
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
			}
		});
		builder.create();
		builder.show();
    }
    
	// what: 1 = order details, 2 = cash payment result, 3 = delivery confirmation result
	@SuppressLint("HandlerLeak")
	 private Handler handler = new Handler()
	{
		@SuppressLint({ "SimpleDateFormat", "UseValueOf" })
		public void handleMessage(android.os.Message msg)
		{
			switch (msg.what)
			{
			case 1:
				Bundle bundle = msg.getData();
				String detaildata = bundle.getString("detaildata");
				// A null body skips parsing, but the refresh and spinner are still ended below, so
				// the screen does not stay stuck loading.
				if (detaildata != null)
				{
					JSONObject firstObject;
					try
					{
						firstObject = new JSONObject(detaildata);
						String code = firstObject.getString("code");
						// Only a code equal to "20200" fills the screen; any other code leaves the
						// views and order_lout as they were.
						if (code.equals("20200"))
						{
							JSONObject result = firstObject.getJSONObject("result");
							String ordernumber = result.getString("order_number");
							int status = result.getInt("status");
							pay_status = result.getString("pay_status");
							String pay_way = result.getString("pay_way");
							String original_price = result.getString("original_price");
							String discount_amount = result.getString("discount_amount");
							String price = result.getString("price");
							String shopremark = result.getString("remark");
							String give_time = result.getString("give_time");
							// org.json's getString renders a JSON null as the text "null", so this
							// skips the address block when no address is sent and leaves the
							// address views unchanged.
							if(!result.getString("address_info").equals("null"))
							{
							  JSONObject address_info = result.getJSONObject("address_info");
							  String address = address_info.getString("address");
							  String phone = address_info.getString("phone");
							  String name = address_info.getString("name");
							  order_address.setText(address);
					          order_people.setText("联系人："+name);
					          order_phone.setText("联系电话："+phone);
							}
					        order_number.setText("订单号："+ordernumber);
					        // An empty remark shows a placeholder after the label instead of a
					        // bare label.
					        if(shopremark.equals(""))
					        {
						      order_remark.setText("订单备注：无");
					        }else
					        {
					    	  order_remark.setText("订单备注："+shopremark);
					        }
							// A status above 5 hides the action buttons and shows the completion
							// time with the delivered title; 5 or below keeps the buttons and the
							// confirm title.
							if(status > 5)
							{
								button_lout.setVisibility(View.GONE);
								SimpleDateFormat oformat = new SimpleDateFormat("yyyy年MM月dd号 HH:mm"); 
								// give_time is in seconds and is multiplied by 1000 for Date, so
								// "90" becomes 90000 ms. A non-numeric value throws
								// NumberFormatException, which the JSONException catch below does
								// not handle.
								Long time = new Long(give_time);   
								order_give_time.setText("订单配送完成时间："+oformat.format(new Date(time*1000))); 
								time_lout.setVisibility(View.VISIBLE);
								title_content.setText("已配送订单详情");
							}else
							{
								title_content.setText("配送订单确认");
							}
							// Compares the raw text with "[]" to detect an empty array; in that
							// case the item count, the price and the adapter are not set.
							if (!result.getString("products").equals("[]"))
							{
								JSONArray products = result.getJSONArray("products");
								for (int i = 0; i < products.length(); i++)
								{
									JSONObject jb = products.getJSONObject(i);
									String clothing = jb.getString("clothing");
									String service_type = jb.getString("service_type");
									String color = jb.getString("color");
									String flaws = jb.getString("flaws");
									String pprice = jb.getString("price");
									String other_service = jb.getString("other_service");
									String other_price = jb.getString("other_price");
									String attachment = jb.getString("attachment");
									String areas = jb.getString("areas");
									String prices = jb.getString("prices");
									String is_get = jb.getString("is_get");
									// Every product field is kept as a string, since getView calls
									// toString on each value and parses areas itself.
									Map<String, Object> map = new HashMap<String, Object>();
									map.put("clothing", clothing);
									map.put("service_type", service_type);
									map.put("color", color);
									map.put("flaws", flaws);
									map.put("price", pprice);
									map.put("other_service", other_service);
									map.put("other_price", other_price);
									map.put("attachment", attachment);
									map.put("areas", areas);
									map.put("prices", prices);
									map.put("is_get", is_get);
									list.add(map);
								}
								order_price.setText(original_price+" 元");
								// The count comes from list, which initdata cleared, so it equals
								// this reply's product count; for example, three products show "3
								// 件".
								order_num.setText(list.size()+" 件");
							    adapter.setData(list);
							    // Set on each successful load; the adapter holds a reference to
							    // list rather than a copy.
							    sure_listview.setAdapter(adapter);
							}
							// Unpaid shows the cash payment area and hides the paid details; paid
							// hides that area and shows how and how much was paid. Any other value
							// changes none of these.
							if(pay_status.equals("1"))
							{
								pay_lout.setVisibility(View.VISIBLE);
								pay_way_lout.setVisibility(View.GONE);
								pay_money_lout.setVisibility(View.GONE);
							}else if(pay_status.equals("2"))
							{
								 pay_lout.setVisibility(View.GONE);
								 pay_way_lout.setVisibility(View.VISIBLE);
								 pay_money_lout.setVisibility(View.VISIBLE);
								 order_status.setText("订单已完成支付");
								 order_status.setTextColor(getResources().getColor(R.color.payed_color));
								 // Values 1 to 5 each map to a payment way label; any other value
								 // leaves the previous text.
								 if(pay_way.equals("1"))
								 {
									  order_pay_way.setText("余额支付");
								 }else if(pay_way.equals("2"))
								 {
									order_pay_way.setText("现金支付");
								 }else if(pay_way.equals("3"))
								 {
									order_pay_way.setText("支付宝支付");
								 }else if(pay_way.equals("4"))
								 {
									order_pay_way.setText("微信支付"); 
								 }else if(pay_way.equals("5"))
								 {
									order_pay_way.setText("线上支付");
								 }
								 // The original price, discount and final price are shown exactly
								 // as sent, with no arithmetic here.
								 coupon_orprice.setText(original_price+"元");
								 coupon_gold.setText(discount_amount+"元");
								 coupon_price.setText(price+"元");
							}
							order_lout.setVisibility(View.VISIBLE);
						}
					} catch (JSONException e)
					{
						e.printStackTrace();
					}

				}
				// Runs on every outcome, so the pull-to-refresh header and the spinner close even
				// after a failed parse.
				refresh_view.refreshFinish(0);
				stopProgressDialog();
				break;
			case 2:
				Bundle bundle1 = msg.getData();
				String paydata = bundle1.getString("paydata");
				if (paydata != null)
				{
					JSONObject firstObject;
					try
					{
						firstObject = new JSONObject(paydata);
						String code = firstObject.getString("code");
						if (code.equals("20200"))
						{
							// Reloads the whole screen to show the paid state, rebinding views and
							// rebuilding the adapter.
							init();
			        		Toast.makeText(SureGiveOrderActivity.this, "现金支付成功", Toast.LENGTH_LONG).show();
						}else
						{
							Toast.makeText(SureGiveOrderActivity.this, "现金支付失败，请稍后再试", Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e)
					{
						e.printStackTrace();
					}

				}
				stopProgressDialog();
				break;
			case 3:
				Bundle bundle2 = msg.getData();
				String str = bundle2.getString("str");
				// A null body or a non-success code leaves the screen open, so the user can try
				// the confirmation again.
				if (str != null)
				{
					JSONObject firstObject;
					try
					{
						firstObject = new JSONObject(str);
						String code = firstObject.getString("code");
						if (code.equals("20200"))
						{
							// Sent with the action initSendList before finishing, for any receiver
							// registered for that action.
							Intent intent = new Intent("initSendList");
			        	    sendBroadcast(intent);
			        		Toast.makeText(SureGiveOrderActivity.this, "配送完成", Toast.LENGTH_LONG).show();
			        		finish();
						}else
						{
							Toast.makeText(SureGiveOrderActivity.this, "配送失败，请稍后再试", Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e)
					{
						e.printStackTrace();
					}

				}
				stopProgressDialog();
				break;
			}
		};
	};

	/**
	 * Renders one row per product map. Each row gets a label built from clothing, service type,
	 * color and area, the price parts and a state background chosen by is_get.
	 */
	public class ClothingListAdapter extends BaseAdapter
	{
		private Context mContext;
		private LayoutInflater mInflater;
		private List<Map<String, Object>> mList = new ArrayList<Map<String, Object>>();

		public ClothingListAdapter(Context context)
		{
			mInflater = LayoutInflater.from(context);
			mContext = context;
		}

		/**
		 * Stores the reference as is; the list view redraws only after notifyDataSetChanged or
		 * setAdapter is called.
		 */
		public void setData(List<Map<String, Object>> data)
		{
			mList = data;
		}

		@Override
		public int getCount()
		{
			// A null list counts as zero rows.
			return mList == null ? 0 : mList.size();
		}

		@Override
		public Object getItem(int position)
		{
			return mList.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@SuppressLint("SimpleDateFormat")
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			orderViewHolder holder;
			// Child views are looked up once per new row and cached in an orderViewHolder tag;
			// reused rows skip the lookups.
			if (convertView == null)
			{
				holder = new orderViewHolder();
				convertView = mInflater.inflate(R.layout.sure_clothing_adapter, null);
				holder.clothing_name = (TextView) convertView.findViewById(R.id.clothing_name);
				holder.clothing_accessory = (TextView) convertView.findViewById(R.id.clothing_accessory);
				holder.clothing_price = (TextView) convertView.findViewById(R.id.clothing_price);
				holder.clothing_addservice_price = (TextView) convertView.findViewById(R.id.clothing_addservice_price);
				holder.clothing_flaw = (TextView) convertView.findViewById(R.id.clothing_flaw);
				holder.clothing_addservice = (TextView) convertView.findViewById(R.id.clothing_addservice);
				holder.clothing_subtotal = (TextView) convertView.findViewById(R.id.clothing_subtotal);
				holder.chothing_state = (ImageView) convertView.findViewById(R.id.clothing_state);
				convertView.setTag(holder);

			} else
			{

				holder = (orderViewHolder) convertView.getTag();
				
			}

			String serviceType = mList.get(position).get("service_type").toString();
			// Parsed for each row; a non-numeric areas value throws NumberFormatException while
			// drawing.
			Double area = Double.parseDouble(mList.get(position).get("areas").toString());
			// Service type 1, 2 or 3 picks the label. A zero area omits the area part: areas "1.5"
			// appends " | 面积：1.5㎡", while "0" or "0.0" append nothing, because the Double unboxes
			// for the comparison. Any other type leaves clothing_name as the recycled view had it.
			if(serviceType.equals("1"))
			{
			   if( area == 0)
			   {
				   holder.clothing_name.setText(mList.get(position).get("clothing").toString()+" | 普洗 | "+mList.get(position).get("color").toString());
			   }else
			   {
			      holder.clothing_name.setText(mList.get(position).get("clothing").toString()+" | 普洗 | "+mList.get(position).get("color").toString()+" | 面积："+mList.get(position).get("areas").toString()+"㎡");
			   }
			}else if(serviceType.equals("2"))
			{
				if( area == 0)
				{
					  holder.clothing_name.setText(mList.get(position).get("clothing").toString()+" | 精洗 | "+mList.get(position).get("color").toString());
				}else
				{
				   holder.clothing_name.setText(mList.get(position).get("clothing").toString()+" | 精洗 | "+mList.get(position).get("color").toString()+" | 面积："+mList.get(position).get("areas").toString()+"㎡");
				}
			}else if(serviceType.equals("3"))
			{
				if( area == 0)
				{
					  holder.clothing_name.setText(mList.get(position).get("clothing").toString()+" | 单烫 | "+mList.get(position).get("color").toString());
				}else
				{
				   holder.clothing_name.setText(mList.get(position).get("clothing").toString()+" | 单烫 | "+mList.get(position).get("color").toString()+" | 面积："+mList.get(position).get("areas").toString()+"㎡");
				}
			}
		
			holder.clothing_flaw.setText("衣物瑕疵:"+mList.get(position).get("flaws").toString());
			holder.clothing_accessory.setText("衣物附件:"+mList.get(position).get("attachment").toString());
			holder.clothing_addservice.setText("附加服务:"+mList.get(position).get("other_service").toString());
			// The same type codes as above choose the price label.
			if(serviceType.equals("1"))
			{
			  holder.clothing_price.setText("普洗:￥"+mList.get(position).get("price").toString());
			}else if(serviceType.equals("2"))
			{
			  holder.clothing_price.setText("精洗:￥"+mList.get(position).get("price").toString());
			}else if(serviceType.equals("3"))
			{
			  holder.clothing_price.setText("单烫:￥"+mList.get(position).get("price").toString());
			}
			holder.clothing_addservice_price.setText("附加:￥"+mList.get(position).get("other_price").toString());
			holder.clothing_subtotal.setText("小计:￥"+mList.get(position).get("prices").toString());
			// is_get values 1 and 2 choose different state backgrounds; any other value keeps the
			// recycled row's background.
			String is_get = mList.get(position).get("is_get").toString();
			if(is_get.equals("1"))
			{
				holder.chothing_state.setBackgroundResource(R.drawable.clothing_state);
			}else if(is_get.equals("2"))
			{
				holder.chothing_state.setBackgroundResource(R.drawable.clothed_state);
			}

			return convertView;
		}
	}

	/**
	 * Holds one row's child views and is stored as the row's tag by getView.
	 */
	class orderViewHolder
	{
		TextView clothing_name;
		TextView clothing_accessory;
		TextView clothing_price;
		TextView clothing_addservice_price;
		TextView clothing_flaw;
		TextView clothing_addservice;
		TextView clothing_subtotal;
		ImageView chothing_state;
	}
	
	/**
	 * Reuses the existing dialog if one is open, so a second call only shows it again.
	 */
	private void startProgressDialog()
	{
		if (progressDialog == null)
		{
			progressDialog = CustomProgressDialog.createDialog(SureGiveOrderActivity.this);
			progressDialog.setMessage("");
			progressDialog.setCanceledOnTouchOutside(false);
		}

		progressDialog.show();
	}

	/**
	 * Nulling after dismiss makes the next startProgressDialog build a new dialog, and a second
	 * stop does nothing.
	 */
	private void stopProgressDialog()
	{
		if (progressDialog != null)
		{
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	/**
	 * A pull-down reloads the order through initdata, and handler case 1 ends that refresh. A
	 * pull-up has nothing more to load and is ended at once.
	 */
	public class MyListener implements PullToRefreshLayout.OnRefreshListener
	{

		@Override
		public void onRefresh(PullToRefreshLayout pullToRefreshLayout)
		{
			initdata();
		}

		@Override
		public void onLoadMore(PullToRefreshLayout pullToRefreshLayout)
		{
			pullToRefreshLayout.loadmoreFinish(0);
		}

	}
	
}
