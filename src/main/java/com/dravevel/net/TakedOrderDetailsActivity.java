/*
 * Shows the details of one collected laundry order, identified by
 * OrderCommonBen.commonOrderNumber, and prints paper receipts for it on a Bluetooth printer.
 * initdata sends a signed getInfo request on a background thread and posts the reply to the
 * main-thread handler. The handler parses the JSON into the summary fields and into the list of
 * item maps. The ClothingListAdapter reads that same list to draw the rows, and print reads it
 * with the fields to build printer commands for three receipt copies. The cash-payment button asks
 * for confirmation and then calls moneyPay; on success the handler calls init to reload
 * everything. Printing and the pay button read fields that the handler sets, so both need a
 * getInfo response to have been parsed first.
 */
package com.dravevel.net;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.gprinterio.GpCom;
import com.gprinterio.GpDevice;
import com.gprinterio.PrinterRecieveListener;
import com.printer.EscCommand;
import com.dravevel.net.net.HttpNet;
import com.dravevel.net.pulltorefresh.PullToRefreshLayout;
import com.dravevel.net.util.CustomProgressDialog;
import com.dravevel.net.util.EncodingHandler;
import com.dravevel.net.util.Encrypt;
import com.dravevel.net.util.OrderCommonBen;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements PrinterRecieveListener so that mDevice, which registers this activity in onCreate,
 * can pass data the printer sends back to ReceiveData.
 */
public class TakedOrderDetailsActivity extends BaseActivity implements View.OnClickListener, PrinterRecieveListener{
	private ImageButton title_left_btn;
	private TextView title_content;
	/**
	 * Holds one map per product, with string values under keys such as clothing, service_type,
	 * areas and prices. The adapter is given this same list object, and print walks it, so the
	 * screen and the receipts always show the same items.
	 */
	private List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
	private TextView order_num,order_price,order_remark,order_number;
	private TextView order_people,order_phone,order_address,order_time;
	private PullToRefreshLayout refresh_view;
	private ClothingListAdapter adapter;
	private ListView sure_listview;
	private ImageButton print_customer_coupling,money_pay_btn;
	private static final String DEBUG_TAG = "ServiceApp";
	/**
	 * These stay null until the handler parses a getInfo reply with code 20200. print and the pay
	 * button read them.
	 */
	private String create_time,take_time,original_price,price,pay_status,pay_way,shopremark;
	private String discount_amount,userphone;
	private CustomProgressDialog progressDialog = null;
	private LinearLayout order_lout;
	private GpDevice mDevice;
	private BluetoothAdapter mBluetoothAdapter;
	
	/**
	 * Barcode image of the order number, built once in init as CODE_128 at 200 by 50. It stays
	 * null when the order number is empty.
	 */
	private Bitmap bm = null;  
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_taked_order_details);
		mDevice = new GpDevice();  //创建打印机实例
		mDevice.registerCallback(this);  //注册打印机接收监听回调函数
		init();	
	}
	private void init(){
		// The handler dismisses this dialog when the getInfo reply arrives, whether or not parsing
		// succeeded.
		startProgressDialog();
		title_left_btn = (ImageButton) findViewById(R.id.title_left_btn);
		title_content = (TextView) findViewById(R.id.title_content);
		title_content.setText("已收取订单详情");
		title_left_btn.setOnClickListener(this);
		refresh_view = (PullToRefreshLayout)findViewById(R.id.refresh_view);
		sure_listview = (ListView)findViewById(R.id.sure_listview);
		order_num = (TextView) findViewById(R.id.order_num);
		order_price = (TextView) findViewById(R.id.order_price);
		order_remark = (TextView) findViewById(R.id.order_remark);
		order_number = (TextView) findViewById(R.id.order_number);
		order_people  = (TextView)findViewById(R.id.order_people);
		order_phone  = (TextView)findViewById(R.id.order_phone);
		order_address = (TextView)findViewById(R.id.order_address);
		order_time = (TextView)findViewById(R.id.order_time);
		order_lout = (LinearLayout)findViewById(R.id.order_lout);
		print_customer_coupling = (ImageButton) findViewById(R.id.print_customer_coupling);
		money_pay_btn = (ImageButton) findViewById(R.id.money_pay_btn);
		refresh_view.setOnRefreshListener(new MyListener());
		// The adapter must exist before initdata runs, because initdata calls notifyDataSetChanged
		// on it right away.
		adapter = new ClothingListAdapter(this);
		sure_listview.setDividerHeight(0);
		print_customer_coupling.setOnClickListener(this);
		money_pay_btn.setOnClickListener(this);
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter(); 
		// This only shows a warning. initdata still looks through the bonded devices and tries to
		// open a port.
		if (!mBluetoothAdapter.isEnabled()) {
			Toast.makeText(TakedOrderDetailsActivity.this, "蓝牙未开启，请先开启蓝牙连接打印机", Toast.LENGTH_LONG).show();
		}
		initdata();
		if(OrderCommonBen.commonOrderNumber!=null && !"".equals(OrderCommonBen.commonOrderNumber)){
			bm = EncodingHandler.encodeAsBitmap(OrderCommonBen.commonOrderNumber, BarcodeFormat.CODE_128,200,50);    	 	
		}
	}
	
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.title_left_btn:
			finish();
			break;
		case R.id.print_customer_coupling:
			// Builds and sends three receipts in turn: 1 is the customer copy, 2 the store copy
			// and 3 the finance copy. Each print call sends its bytes at once.
			for(int i=1;i<4;i++){
				print(i);
			}
			break;
		case R.id.money_pay_btn:
			// A pay_status of "1" means unpaid and opens the cash confirmation dialog. "2" only
			// shows that the order is already paid, and any other value does nothing.
			if(pay_status.equals("1")){
				setDialog();
			}else if(pay_status.equals("2")){
				Toast.makeText(TakedOrderDetailsActivity.this, "该订单已经支付了哦", Toast.LENGTH_LONG).show();
			}
			
			break;
		}
		
	}
	
	@SuppressLint("InlinedApi")
	private void initdata(){
		// Clear before refetching so that a pull-to-refresh replaces the items instead of
		// appending duplicates. The handler adds the new rows to this same list; the list view is
		// told at once, or its next layout during the pull throws.
		list.clear();
		adapter.notifyDataSetChanged();
		Set<BluetoothDevice> devices = mBluetoothAdapter.getBondedDevices();   //获取已配对打印设备 
		// Opens the first bonded device whose port succeeds. isDeviceOpen is checked before each
		// attempt, and the loop stops once a port is open. The whole step is skipped when a port
		// is already open, so a pull-to-refresh does not reopen the printer.
		if(!mDevice.isDeviceOpen()&&devices.size()>0){
			for (BluetoothDevice bluetoothDevice : devices) {
				if(!mDevice.isDeviceOpen()){
					mDevice.openBluetoothPort(TakedOrderDetailsActivity.this, bluetoothDevice.getAddress());
				}else{
					break;
				}
			}
		}
		// The request time is given in seconds and sent with the order number, channel and app id.
		// Encrypt.GetUrl turns these parameters and the path into the request URL.
		long TIME = (System.currentTimeMillis()) / 1000;
		String[] array = {
				"order_number=" +OrderCommonBen.commonOrderNumber,
				"channel=" + Encrypt.Channel, "app_id=" + Encrypt.AppId,
				"time=" + TIME };
		String ustr = "/order/getInfo.html?";
		final String url = Encrypt.GetUrl(array, ustr);
		// The request runs off the main thread. Its body goes back to the handler as what 1 under
		// key "detaildata". The handler skips parsing when that string is null, but it still ends
		// the refresh and the progress dialog.
		new Thread() {

			@Override
			public void run() {
				String str = HttpNet.getStringForGet(url);
				Message msg = handler.obtainMessage();
				msg.what = 1;
				Bundle localBundle = new Bundle();
				localBundle.putString("detaildata", str);
				msg.setData(localBundle);
				handler.sendMessage(msg);
			}

		}.start();
	}
	/**
	 * Sends the same parameter set as initdata, but to the moneyPay path. The reply returns as
	 * what 2 under key "paydata". setDialog shows the progress dialog before calling this.
	 */
	private void moneyPay(){
		long TIME = (System.currentTimeMillis()) / 1000;
		String[] array = {
				"order_number=" +OrderCommonBen.commonOrderNumber,
				"channel=" + Encrypt.Channel, "app_id=" + Encrypt.AppId,
				"time=" + TIME };
		String ustr = "/order/moneyPay.html?";
		final String url = Encrypt.GetUrl(array, ustr);
		new Thread() {
			@Override
			public void run() {
				String str = HttpNet.getStringForGet(url);
				Message msg = handler.obtainMessage();
				msg.what = 2;
				Bundle localBundle = new Bundle();
				localBundle.putString("paydata", str);
				msg.setData(localBundle);
				handler.sendMessage(msg);
			}
		}.start();
	}
	@SuppressLint({ "UseValueOf", "SimpleDateFormat" })
	private void print(int type) {
		EscCommand esc = new EscCommand();
		esc.addInitializePrinter();
		esc.addRastBitImage(bm);
		esc.addSetCharacterRightSpace((byte) 6);
		// 设置居中
		esc.addSetJustification(EscCommand.JUSTIFICATION.CENTER);
		// 设置打印文字
		esc.addText(" "+OrderCommonBen.commonOrderNumber + "\n");

		// Re-initialising resets the justification, emphasis and character size set in the
		// previous block, so each section starts from the defaults. The same pattern repeats
		// before each later section.
		esc.addInitializePrinter();

		esc.addSetJustification(EscCommand.JUSTIFICATION.CENTER);
		esc.addTurnEmphasizedModeOnOrOff(EscCommand.ENABLE.ON);
		esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2,
				EscCommand.HEIGHT_ZOOM.MUL_1);
		// With an empty brand the header shows only the shop name; otherwise it reads brand-name,
		// for example "A-B".
		if (OrderCommonBen.getShopBrand(TakedOrderDetailsActivity.this).equals(
				"")) {
			esc.addText(OrderCommonBen.getShopName(TakedOrderDetailsActivity.this)
					+ "\n");
		} else {
			esc.addText(OrderCommonBen.getShopBrand(TakedOrderDetailsActivity.this)
					+ "-"
					+ OrderCommonBen.getShopName(TakedOrderDetailsActivity.this)
					+ "\n");
		}
		if (type == 1) {
			esc.addText("收衣凭证" + "\n");
		} else if (type == 2) {
			esc.addText("收银凭证" + "\n");
		} else if (type == 3) {
			esc.addText("收银凭证" + "\n");
		}
		esc.addInitializePrinter();
		esc.addSetCharacterRightSpace((byte) 1);
		SimpleDateFormat oformat = new SimpleDateFormat("yyyy年MM月dd号 HH:mm");
		// create_time and take_time are Unix seconds held as strings. A value of "1500000000"
		// becomes 1500000000000 milliseconds for Date.
		Long ctime = new Long(create_time);
		Long time = new Long(take_time);
		esc.addText("下单时间：" + oformat.format(new Date(ctime * 1000)) + "\n");
		esc.addText("收衣时间：" + oformat.format(new Date(time * 1000)) + "\n");
		esc.addText("用户账号：" + userphone + "\n");
		esc.addText("-----------------------------" + "\n");
		// Writes one block per item, in list order, numbered from 1.
		for (int i = 0; i < list.size(); i++) {
			String clothing = list.get(i).get("clothing").toString().trim();
			String service_type = list.get(i).get("service_type").toString()
					.trim();
			String color = list.get(i).get("color").toString().trim();
			String flaws = list.get(i).get("flaws").toString().trim();
			String attachment = list.get(i).get("attachment").toString().trim();
			String other_service = list.get(i).get("other_service").toString()
					.trim();
			String prices = list.get(i).get("prices").toString().trim();
			String other_price = list.get(i).get("other_price").toString().trim();
			// This local price hides the field of the same name only inside the loop. The paid
			// amount printed after the loop comes from the field again.
			String price = list.get(i).get("price").toString().trim();
			String place_number = list.get(i).get("place_number").toString().trim();
			esc.addInitializePrinter();
			esc.addText((i + 1) + "." + clothing + "       挂衣号：" + place_number + "\n");

			// areas is parsed as a double. Zero, including "0.00", leaves out the area text. Any
			// other value is printed from the double, so "2" appears as "面积：2.0㎡".
			double area = Double.parseDouble(list.get(i).get("areas").toString());

			// Service types 1, 2 and 3 each get their own label. Any other value prints neither
			// the service line nor, further down, the price line.
			if (service_type.equals("1")) {
				if (area == 0) {
					esc.addText("普洗    " + color + "\n");
				} else {
					esc.addText("普洗    " + color + "    面积：" + area + "㎡" + "\n");
				}
			} else if (service_type.equals("2")) {
				if (area == 0) {
					esc.addText("精洗    " + color + "\n");
				} else {
					esc.addText("精洗    " + color + "    面积：" + area + "㎡" + "\n");
				}
			} else if (service_type.equals("3")) {
				if (area == 0) {
					esc.addText("单烫    " + color + "\n");
				} else {
					esc.addText("单烫    " + color + "     面积：" + area + "㎡" + "\n");
				}
			}
			esc.addText("瑕疵：" + flaws + "\n");
			esc.addText("附件：" + attachment + "\n");
			esc.addText("附加服务：" + other_service + "\n");

			if (service_type.equals("1")) {
				esc.addText("普洗：￥" + price + " 附加：￥" + other_price + "\n");
			} else if (service_type.equals("2")) {
				esc.addText("精洗：￥" + price + " 附加：￥" + other_price + "\n");
			} else if (service_type.equals("3")) {
				esc.addText("单烫：￥" + price + " 附加：￥" + other_price + "\n");
			}
			esc.addText("小计：￥" + prices + "\n");
			esc.addInitializePrinter();
			esc.addSetCharacterRightSpace((byte) 1);
			esc.addText("-----------------------------" + "\n");

		}
		// The item count is list.size(). The total is original_price as the server sent it, not a
		// sum of the item subtotals.
		esc.addText("合计 " + list.size() + "件" + "     总价 ￥" + original_price
				+ "\n");
		esc.addText("备注：" + shopremark + "\n");
		esc.addText("-----------------------------" + "\n");
		if (type != 1) {
			// pay_status "1" prints unpaid. "2" prints the method chosen by pay_way 1 to 5. Any
			// other combination prints no payment line.
			if (pay_status.equals("1")) {
				esc.addText("支付方式：未支付" + "\n");
			} else if (pay_status.equals("2")) {
				if (pay_way.equals("1")) {
					esc.addText("支付方式：余额支付" + "\n");
				} else if (pay_way.equals("2")) {
					esc.addText("支付方式：现金支付" + "\n");
				} else if (pay_way.equals("3")) {
					esc.addText("支付方式：支付宝支付" + "\n");
				} else if (pay_way.equals("4")) {
					esc.addText("支付方式：微信支付" + "\n");
				} else if (pay_way.equals("5")) {
					esc.addText("支付方式：线上支付" + "\n");
				}
			}

			
	
			esc.addText("应付：" + original_price + "元" + "\n");
			esc.addText("优惠：" + discount_amount + "元" + "\n");
			// Here price means the order field set by the handler, because the loop's local
			// variable is out of scope.
			esc.addText("实付：" + price + "元" + "\n");
			esc.addText("-----------------------------" + "\n");
		}
		esc.addText("门店地址："
				+ OrderCommonBen.getShopAddress(TakedOrderDetailsActivity.this)
				+ "\n");
		esc.addText("服务电话："
				+ OrderCommonBen.getShopTel(TakedOrderDetailsActivity.this)
				+ "\n");
		esc.addInitializePrinter();
		esc.addSetCharacterRightSpace((byte) 1);
		esc.addText("-----------------------------" + "\n");
		esc.addInitializePrinter();
		esc.addText("请妥善保管该单据，若遗失请及时去门店挂失。请将兜内物品取出，如有遗失本店概不负责。超出取衣时间15天，按0.5元/天/件收取保管费"
				+ "\n");
		esc.addText("\n");
		esc.addInitializePrinter();
		esc.addSetCharacterRightSpace((byte) 1);
		esc.addText("-----------------------------" + "\n");
		esc.addInitializePrinter();
		esc.addSetCharacterRightSpace((byte) 3);
		esc.addSetJustification(EscCommand.JUSTIFICATION.CENTER);
		esc.addTurnEmphasizedModeOnOrOff(EscCommand.ENABLE.ON);
		if (type == 1) {
			esc.addText("客户联" + "\n");
		} else if (type == 2) {
			esc.addText("门店联" + "\n");
		} else if (type == 3) {
			esc.addText("财务联" + "\n");
		}
		esc.addInitializePrinter();
		esc.addSetCharacterRightSpace((byte) 1);
		esc.addText("-----------------------------" + "\n");
		esc.addText("\n");
		esc.addText("\n");
		// Collects every queued command as bytes. sendDataImmediately writes them to the port
		// opened in initdata.
		Vector<Byte> cmds = esc.getCommand();
		mDevice.sendDataImmediately(cmds);
	}
	
	/**
	 * Caches a row's TextViews in the row's tag, so a recycled row does not repeat the
	 * findViewById lookups.
	 */
	class orderViewHolder{
		TextView clothing_name,clothing_accessory,clothing_price;
		TextView clothing_addservice_price,clothing_flaw,clothing_addservice,clothing_subtotal;
	}
	public class ClothingListAdapter extends BaseAdapter{
		private LayoutInflater mInflater;
		private List<Map<String, Object>> mList = new ArrayList<Map<String, Object>>();
		@SuppressWarnings("unused")
		private Context mContext;
	public ClothingListAdapter(Context context) 
		{
		// Cache the LayoutInflate to avoid asking for a new one each time.
			mInflater = LayoutInflater.from(context);
			mContext = context;
		}
	public void setData(List<Map<String, Object>> data) 
	{	
		// Keeps the caller's list object itself. Later changes to the activity's list appear once
		// the view is notified.
		mList = data;
	}
	@Override
	public int getCount() 
	{
		// A null list counts as zero rows.
		return (mList == null) ? 0 : mList.size();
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
		// Inflates only when the ListView has no recycled row to offer. Otherwise the holder comes
		// back from the row's tag.
		if (convertView == null) {
	        holder = new orderViewHolder();
	        	convertView = mInflater.inflate(R.layout.take_clothing_adapter, null);
	        	holder.clothing_name = (TextView)convertView.findViewById(R.id.clothing_name);
	        	holder.clothing_accessory = (TextView)convertView.findViewById(R.id.clothing_accessory);
	        	holder.clothing_price = (TextView)convertView.findViewById(R.id.clothing_price);
	        	holder.clothing_addservice_price = (TextView)convertView.findViewById(R.id.clothing_addservice_price);
	        	holder.clothing_flaw= (TextView)convertView.findViewById(R.id.clothing_flaw);
	        	holder.clothing_addservice = (TextView)convertView.findViewById(R.id.clothing_addservice);
	        	holder.clothing_subtotal = (TextView)convertView.findViewById(R.id.clothing_subtotal);
	        	convertView.setTag(holder);
	       } else {
	        	holder = (orderViewHolder) convertView.getTag();
	       }
	    String serviceType = mList.get(position).get("service_type").toString();
	    // The zero test uses the parsed value, but the text shows the raw areas string. "1.50"
	    // therefore appears as 1.50 here, while the receipt prints 1.5.
	    Double area = Double.parseDouble(mList.get(position).get("areas").toString());
	    if(serviceType.equals("1")){
	    	if(area==0){
	    		holder.clothing_name.setText(mList.get(position).get("clothing").toString()+" | 普洗 | "
		    	+mList.get(position).get("color").toString());
	    	}else{
	    		holder.clothing_name.setText(mList.get(position).get("clothing").toString()+" | 普洗 | "
				    	+mList.get(position).get("color").toString()+" | 面积："+mList.get(position).get("areas").toString()+"㎡");
	    	}
	    }else if(serviceType.equals("2")){
	    	if(area==0){
	    		holder.clothing_name.setText(mList.get(position).get("clothing").toString()+" | 精洗 | "
	    			    +mList.get(position).get("color").toString());
	    	}else{
	    		holder.clothing_name.setText(mList.get(position).get("clothing").toString()+" | 精洗 | "
    			    +mList.get(position).get("color").toString()+" | 面积："+mList.get(position).get("areas").toString()+"㎡");
	    	}
	    	
	    }else if(serviceType.equals("3")){
	    	if(area==0){
	    		holder.clothing_name.setText(mList.get(position).get("clothing").toString()+" | 单烫 | "
	    			    +mList.get(position).get("color").toString());
	    	}else{
	    		holder.clothing_name.setText(mList.get(position).get("clothing").toString()+" | 单烫 | "
    			    +mList.get(position).get("color").toString()+" | 面积："+mList.get(position).get("areas").toString()+"㎡");
	    	}
	    	
	    } 
	    holder.clothing_flaw.setText("衣物瑕疵:"+mList.get(position).get("flaws").toString());
	    holder.clothing_accessory.setText("衣物附件:"+mList.get(position).get("attachment").toString());
	    holder.clothing_addservice.setText("附加服务:"+mList.get(position).get("other_service").toString());
	    // The price label follows the same service-type mapping as the name line. For an unknown
	    // type, a recycled row keeps its old price text.
	    if(serviceType.equals("1")){
	    	holder.clothing_price.setText("普洗:￥"+mList.get(position).get("price").toString());
	    }else if(serviceType.equals("2")){
	    	holder.clothing_price.setText("精洗:￥"+mList.get(position).get("price").toString());
	    }else if(serviceType.equals("3")){
	    	holder.clothing_price.setText("单烫:￥"+mList.get(position).get("price").toString());
	    }
	    holder.clothing_addservice_price.setText("附加:￥"+mList.get(position).get("other_price").toString());
	    holder.clothing_subtotal.setText("小计:￥"+mList.get(position).get("prices").toString());
		return convertView;
	 }
	}
	/**
	 * The handler is created with the activity on the main thread, so handleMessage can update
	 * views directly.
	 */
	private Handler handler = new Handler() {

		@Override
		@SuppressLint({ "SimpleDateFormat", "UseValueOf" })
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				String detaildata = msg.getData().getString("detaildata");
				if (detaildata != null) {
					JSONObject jb;
					try {
						jb = new JSONObject(detaildata);
						String code = jb.getString("code");
						// Only code 20200 fills the fields. Other codes, like malformed JSON,
						// leave the screen as it was.
						if (code.equals("20200")) {
							JSONObject jr = jb.getJSONObject("result");
							String ordernumber = jr.getString("order_number");
							create_time = jr.getString("create_time");
							take_time = jr.getString("take_time");
							original_price =  jr.getString("original_price");
							price =  jr.getString("price");
							pay_status =  jr.getString("pay_status");
							pay_way =  jr.getString("pay_way");
							discount_amount =  jr.getString("discount_amount");
							shopremark =  jr.getString("remark");
							// org.json returns the text "null" for a JSON null. In that case the
							// contact and address views keep their earlier text.
							if (!jr.getString("address_info").equals("null")) {
								JSONObject jd = jr.getJSONObject("address_info");
								String address = jd.getString("address");
								userphone = jd.getString("phone");
								String name = jd.getString("name");
								order_address.setText(address);
								order_people.setText("联系人："+name);
								order_phone.setText("联系电话："+userphone);
							}
							order_number.setText("订单号："+ordernumber);
							order_remark.setText("订单备注："+shopremark);
							// An empty product array leaves the list empty and skips the count,
							// the price and the adapter binding.
							if(!jr.getString("products").equals("[]")){
								JSONArray jes =jr.getJSONArray("products");
								for(int i=0;i<jes.length();i++){
									JSONObject jf = jes.getJSONObject(i);
									  String clothing =  jf.getString("clothing"); 
									  String service_type =  jf.getString("service_type"); 
									  String color =  jf.getString("color"); 
									  String flaws =  jf.getString("flaws"); 
									  String pprice =  jf.getString("price"); 
									  String other_service =  jf.getString("other_service"); 
									  String other_price =  jf.getString("other_price"); 
									  String attachment =  jf.getString("attachment"); 
									  String areas =  jf.getString("areas"); 
									  String prices =  jf.getString("prices"); 
									  String place_number =  jf.getString("place_number");
									Map<String,Object> map = new HashMap<String,Object>();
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
									map.put("place_number", place_number);
									// Appends to the list that initdata cleared, so each reply
									// replaces the previous items.
									list.add(map);
								}
								order_price.setText(original_price+" 元");
								order_num.setText(list.size()+" 件");
				        		adapter.setData(list);
						        // The adapter is attached again on every reply. This rebinds the
						        // ListView to the refreshed list.
						        sure_listview.setAdapter(adapter);
							}
							 SimpleDateFormat oformat = new SimpleDateFormat("yyyy年MM月dd号 HH:mm");
							 // take_time is in seconds, as in print, so it is multiplied by 1000
							 // for Date.
							 Long time = new Long(take_time);
							order_time.setText("订单收取完成时间："+oformat.format(new Date(time*1000)));
							order_lout.setVisibility(View.VISIBLE);
						} 
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} 
				// Runs whether or not parsing succeeded, so a pull-down reload always ends.
				refresh_view.refreshFinish(0);
				stopProgressDialog();
				break;
			case 2:
				String paydata = msg.getData().getString("paydata");
				if (paydata != null) {
					JSONObject jb;
					try {
						jb = new JSONObject(paydata);
						String code = jb.getString("code");
						if (code.equals("20200")) {
							// A successful cash payment calls init to reload the order from the
							// server. This updates pay_status, so the button and the receipts then
							// show the order as paid.
							init();
							Toast.makeText(TakedOrderDetailsActivity.this, "现金支付成功", Toast.LENGTH_LONG).show();
						}else{
							Toast.makeText(TakedOrderDetailsActivity.this, "现金支付失败，请稍后再试", Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Runs after both success and failure replies to close the dialog that setDialog
				// opened.
				stopProgressDialog();
				break;
			}
		}
	};
	public class MyListener implements PullToRefreshLayout.OnRefreshListener {

		@Override
		public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
			initdata();
		}
		@Override
		public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
			// This screen has nothing to page, so a load-more pull ends at once.
			pullToRefreshLayout.loadmoreFinish(0);
		}
	}
	/**
	 * The dialog is created lazily. stopProgressDialog sets it to null, so the next call creates a
	 * fresh dialog.
	 */
	private void startProgressDialog() {
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(this);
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
	 * Only logs the bytes the printer returned. It runs on the UI thread, and any exception from
	 * posting is ignored.
	 */
	private void showReceive(final Vector<Byte > receiveBuffer)
	{
		try
		{
		    this.runOnUiThread(new Runnable() {
		        public void run()
				{
					Log.d(DEBUG_TAG, "receiveBuffer" + receiveBuffer.toString());
				}
			});
		}
		catch (Exception e){}
	}

	@Override
	public GpCom.ERROR_CODE ReceiveData(Vector<Byte> receiveBuffer) {
		showReceive(receiveBuffer);
		return null;
	}
	/**
	 * The positive button shows the progress dialog and starts moneyPay. The negative button does
	 * nothing beyond closing the dialog.
	 */
	private void setDialog(){
			AlertDialog.Builder builder = new AlertDialog.Builder(TakedOrderDetailsActivity.this);
			builder.setTitle("温馨提示");
				// "是"
				builder.setMessage("确认现金支付吗？");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						startProgressDialog();
						moneyPay();
					}
				});
				// "否"
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
			builder.create();
			builder.show();
		}
	
	@Override
	protected void onDestroy() {
		// Closes the printer port opened in initdata before the activity goes away.
		mDevice.closePort(); //关闭端口
		super.onDestroy();
	}
}
