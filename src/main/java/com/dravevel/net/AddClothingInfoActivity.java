/*
 * Screen where the user builds a laundry order one garment at a time, collecting garment, service
 * type, color, flaw, accessory, additional service, prices and area. Each choice is made in a
 * picker started with request code 20. The picker's choice lives in static fields of
 * ClothingCommonBen, and its result code (1 to 6) tells onActivityResult which label to refresh
 * and which price fields to unlock. The add button runs checkEdit, then setInfo copies the shared
 * fields and typed texts into a ClothingInfo appended to OrderCommonBen.lists, and chearClothing
 * resets the form. A slide-up panel lists the entries through ClothingListAdapter, whose row
 * buttons delete an entry or load it back into the form via ClothingCommonBen and initedit.
 * onDestroy clears both shared structures so the next visit starts empty.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.dravevel.net.app.App;
import com.dravevel.net.entity.ClothingInfo;
import com.dravevel.net.util.ClothingCommonBen;
import com.dravevel.net.util.OrderCommonBen;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ResourceAsColor")
public class AddClothingInfoActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout add_clothing_btn;
	private RelativeLayout add_flaw_btn;
	private RelativeLayout add_color_btn;
	private RelativeLayout add_servicetype_lout;
	private RelativeLayout add_accessory_lout;
	private RelativeLayout add_additionalservice_lout;
	private ImageButton chothing_add_btn;
	private ScrollView scrollView;
	private RelativeLayout shop_lout;
	private LinearLayout pop;
	private ImageView outside_view;
	private TextView TitleContent;
	private ImageButton TitleLeft;
	private ImageButton TitleRight;
	private TextView clothing_name;
	private ClothingListAdapter adapter;
	private TextView clothing_service_type;
	private TextView clothing_color;
	private TextView chothing_flaw;
	private TextView clothing_accessory;
	private TextView clothing_add_service;
	private TextView order_price;
	private TextView clothing_num;
	private Animation animation;
	private ListView clothing_listview;
	private ImageButton next_btn;
	private ImageButton clear_btn;
	private ImageButton clear_mudel_btn;
	private EditText unit_price;
	private EditText addservice_price;
	private EditText area_num;
	/**
	 * Re-entry guard for the area TextWatcher: its own setText call fires onTextChanged again, and
	 * this flag makes that nested call return at once.
	 */
	private boolean isChanged = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_clothing_info);
		App.addDestoryActivity(this, "addclothingactivity");
		// initView looks up views by id, so it must run after setContentView.
		initView();
	}

	/**
	 * Only what == 1 is handled, sent by the flaw, accessory and additional-service clicks. It
	 * scrolls the form to its end, and scrollView.post delays the scroll until pending layout has
	 * run.
	 */
	private Handler cHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				scrollView.post(new Runnable() {
					@Override
					public void run() {
						scrollView.fullScroll(ScrollView.FOCUS_DOWN);
					}
				});
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Binds views and listeners, resets the shared selection, creates the adapter and installs the
	 * one-decimal filter on the area field.
	 */
	private void initView() {
		TitleContent = (TextView) findViewById(R.id.title_content);
		TitleLeft = (ImageButton) findViewById(R.id.title_left_btn);
		TitleRight = (ImageButton) findViewById(R.id.title_right_btn);
		TitleContent.setText("添加衣物信息");
		TitleRight.setVisibility(View.GONE);
		next_btn = (ImageButton) findViewById(R.id.next_btn);
		clear_btn = (ImageButton) findViewById(R.id.clear_btn);
		clothing_num = (TextView) findViewById(R.id.clothing_num);
		order_price = (TextView) findViewById(R.id.order_price);
		unit_price = (EditText) findViewById(R.id.unit_price);
		area_num = (EditText) findViewById(R.id.area_num);
		addservice_price = (EditText) findViewById(R.id.addservice_price);
		outside_view = (ImageView) findViewById(R.id.outside_view);
		pop = (LinearLayout) findViewById(R.id.pop);
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		clothing_listview = (ListView) findViewById(R.id.clothing_listview);
		clothing_name = (TextView) findViewById(R.id.clothing_name);
		clothing_color = (TextView) findViewById(R.id.clothing_color);
		chothing_flaw = (TextView) findViewById(R.id.chothing_flaw);
		clothing_accessory = (TextView) findViewById(R.id.clothing_accessory);
		clothing_service_type = (TextView) findViewById(R.id.clothing_service_type);
		clothing_add_service = (TextView) findViewById(R.id.clothing_add_service);
		clothing_num = (TextView) findViewById(R.id.clothing_num);
		add_clothing_btn = (RelativeLayout) findViewById(R.id.add_clothing_lout);
		add_flaw_btn = (RelativeLayout) findViewById(R.id.add_flaw_lout);
		add_color_btn = (RelativeLayout) findViewById(R.id.add_color_lout);
		add_servicetype_lout = (RelativeLayout) findViewById(R.id.add_servicetype_lout);
		add_accessory_lout = (RelativeLayout) findViewById(R.id.add_accessory_lout);
		add_additionalservice_lout = (RelativeLayout) findViewById(R.id.add_additionalservice_lout);
		shop_lout = (RelativeLayout) findViewById(R.id.shop_lout);
		clear_btn = (ImageButton) findViewById(R.id.clear_btn);
		chothing_add_btn = (ImageButton) findViewById(R.id.chothing_add_btn);
		clear_mudel_btn = (ImageButton) findViewById(R.id.clear_mudel_btn);
		add_clothing_btn.setOnClickListener(this);
		add_flaw_btn.setOnClickListener(this);
		add_color_btn.setOnClickListener(this);
		clear_btn.setOnClickListener(this);
		add_servicetype_lout.setOnClickListener(this);
		add_accessory_lout.setOnClickListener(this);
		add_additionalservice_lout.setOnClickListener(this);
		chothing_add_btn.setOnClickListener(this);
		next_btn.setOnClickListener(this);
		clothing_num.setOnClickListener(this);
		outside_view.setOnClickListener(this);
		clear_btn.setOnClickListener(this);
		TitleLeft.setOnClickListener(this);
		clear_mudel_btn.setOnClickListener(this);
		shop_lout.setOnClickListener(this);
		unit_price.setOnClickListener(this);
		// ClothingCommonBen fields are static and can still hold a previous visit's picks. A full
		// reset here makes the form start empty with all three edit fields locked.
		chearClothing(1);
		// The adapter gets no data yet; it is bound to the list view only when the first garment
		// is added.
		adapter = new ClothingListAdapter(AddClothingInfoActivity.this);
		clothing_listview.setDividerHeight(0);
		area_num.addTextChangedListener(new TextWatcher() {

			// Limits the area input to one decimal place
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (isChanged == false) {
					String str = s.toString();
					isChanged = true;
					boolean flag = false;
					String cuttedStr = str;
					// Scans from the end for a dot. Only a dot followed by exactly two characters
					// triggers a cut, which is what one keystroke past the first decimal produces.
					// Example: "2.35" has its dot at index 1 == 4 - 3, so it becomes substring(0,
					// 3) = "2.3".
					for (int i = str.length() - 1; i >= 0; i--) {
						char c = str.charAt(i);
						if ('.' == c) {
							if (i == str.length() - 3) {
								flag = true;
								cuttedStr = str.substring(0, i + 2);
								// This only fires when the character right after the dot is itself
								// a dot; the second dot is then dropped too.
								if (cuttedStr.endsWith(".")) {
									cuttedStr = cuttedStr.substring(0, i + 1);
								}
								break;
							}
						}
					}
					if (flag == true) {
						area_num.setText(cuttedStr);
						// setText puts the cursor back at the start, so it is moved to the end to
						// keep typing natural.
						area_num.setSelection(cuttedStr.length());
					}
					isChanged = false;
				} else {
					return;
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

	}

	@Override
	public void onClick(View v) {

		// Obtained for every click, but only three cases below send it.
		Message message=cHandler.obtainMessage();
		
		switch (v.getId()) {
		// Every picker uses request code 20; onActivityResult tells them apart by their result
		// code.
		case R.id.add_clothing_lout:
			Intent intent = new Intent();
			intent.setClass(AddClothingInfoActivity.this,
					SelectClothingActivity.class);
			startActivityForResult(intent, 20);
			break;
		case R.id.add_servicetype_lout:
			// The service picker opens only once a garment id is set; chearClothing(1) clears it,
			// so after a full reset the user must pick a garment first.
			if (ClothingCommonBen.clothingId != null) {
				Intent intent3 = new Intent();
				intent3.setClass(AddClothingInfoActivity.this,
						SelectServiceActivity.class);
				startActivityForResult(intent3, 20);
			} else {
				Toast.makeText(AddClothingInfoActivity.this, "请先选择衣物",
						Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.add_color_lout:
			Intent intent2 = new Intent();
			intent2.setClass(AddClothingInfoActivity.this,
					SelectColorActivity.class);
			startActivityForResult(intent2, 20);
			break;
		case R.id.add_flaw_lout:
			
			// Asks cHandler to scroll the form to its end as this picker opens, as the accessory
			// and additional-service cases also do.
			message.what=1;
			cHandler.sendMessage(message);
			
			Intent intent1 = new Intent();
			intent1.setClass(AddClothingInfoActivity.this,
					SelectFlawActivity.class);
			startActivityForResult(intent1, 20);
		
			
			break;
		case R.id.add_accessory_lout:
			
			message.what=1;
			cHandler.sendMessage(message);
			
			Intent intent4 = new Intent();
			intent4.setClass(AddClothingInfoActivity.this,
					SelectAccessoryActivity.class);
			startActivityForResult(intent4, 20);
			break;
		case R.id.add_additionalservice_lout:
			
			message.what=1;
			cHandler.sendMessage(message);
			Intent intent5 = new Intent();
			intent5.setClass(AddClothingInfoActivity.this,
					SelectAdditionalServiceActivity.class);
			startActivityForResult(intent5, 20);
			break;
		// Full reset of the form and the shared selection; entries already in the order are kept.
		case R.id.clear_mudel_btn:
			chearClothing(1);
			break;
		case R.id.chothing_add_btn:
			// setInfo reads ClothingCommonBen and the edit texts, so it must run before
			// chearClothing wipes them. The adapter is handed OrderCommonBen.lists itself, so
			// later removals and clears show up on notifyDataSetChanged.
			if (checkEdit() == true) {
				setInfo();
				chearClothing(1);
				order_price.setText("￥ " + OrderCommonBen.getOrderPrice());
				adapter.setData(OrderCommonBen.lists);
				clothing_listview.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				clothing_num.setVisibility(View.VISIBLE);
				// The badge animation is loaded here, and only here, before big() restarts it; big
				// depends on this field being set.
				animation = AnimationUtils.loadAnimation(
						AddClothingInfoActivity.this, R.anim.count_down_exit);
				clothing_num.startAnimation(animation);
				clothing_num.setText(OrderCommonBen.lists.size() + "");
				big();
			}
			break;
		// The dimmed view behind the panel works as a tap-outside-to-close area; it only acts
		// while the panel is showing.
		case R.id.outside_view:
			if (pop.getVisibility() == View.VISIBLE) {
				Animation out = AnimationUtils.loadAnimation(
						AddClothingInfoActivity.this, R.anim.share_out);
				pop.startAnimation(out);
				pop.setVisibility(View.GONE);
				outside_view.setVisibility(View.GONE);
				clothing_listview.setVisibility(View.GONE);
				clear_btn.setVisibility(View.GONE);
			}
			break;
		// Emptying the order goes through a confirmation dialog.
		case R.id.clear_btn:
			setDialog();
			break;
		case R.id.shop_lout:
			// Toggles the order panel: slides it in with the list, backdrop and clear button, or
			// slides it out and hides them all.
			if (pop.getVisibility() == View.GONE) {
				Animation in = AnimationUtils.loadAnimation(
						AddClothingInfoActivity.this, R.anim.share_in);
				pop.startAnimation(in);
				pop.setVisibility(View.VISIBLE);
				clothing_listview.setVisibility(View.VISIBLE);
				outside_view.setVisibility(View.VISIBLE);
				clothing_listview.setVisibility(View.VISIBLE);
				clear_btn.setVisibility(View.VISIBLE);
			} else {
				Animation out = AnimationUtils.loadAnimation(
						AddClothingInfoActivity.this, R.anim.share_out);
				pop.startAnimation(out);
				pop.setVisibility(View.GONE);
				outside_view.setVisibility(View.GONE);
				clothing_listview.setVisibility(View.GONE);
				clear_btn.setVisibility(View.GONE);
			}
			break;
		case R.id.next_btn:
			// An empty order cannot proceed. The intent carries no extras, so the order stays in
			// OrderCommonBen.lists.
			if (OrderCommonBen.lists.size() == 0) {
				Toast.makeText(AddClothingInfoActivity.this, "请先添加衣物哦",
						Toast.LENGTH_LONG).show();
			} else {
				Intent intent_next = new Intent();
				intent_next.setClass(AddClothingInfoActivity.this,
						SurePlaceOrderActivity.class);
				startActivity(intent_next);
			}
			break;
		case R.id.title_left_btn:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Rewinds the shared animation and plays it again on the count badge; animation must already
	 * have been loaded by the add branch.
	 */
	public void big() {
		animation.reset();
		clothing_num.startAnimation(animation);
	};

	/**
	 * Result codes 1 to 6 mean garment, service type, color, flaw, accessory and additional
	 * service. Any other code, such as RESULT_CANCELED (0) after a back press, changes nothing.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		System.out.println("返回码" + requestCode);
		switch (requestCode) {
		case 20:
			switch (resultCode) {
			case 1:
				// A different garment invalidates the other choices. chearClothing(0) clears them
				// but keeps the id and name just set for the new garment. Picking the same garment
				// again keeps every selection.
				if (!ClothingCommonBen.clothingName.equals(clothing_name
						.getText().toString())) {
					chearClothing(0);
				}
				clothing_name.setText(ClothingCommonBen.clothingName);
				break;
			case 2:
				// Service codes "1", "2" and "3" map to the three labels; any other code leaves
				// the label as it was.
				if (ClothingCommonBen.clothingService.equals("1")) {
					clothing_service_type.setText("普洗");
				} else if (ClothingCommonBen.clothingService.equals("2")) {
					clothing_service_type.setText("精洗");
				} else if (ClothingCommonBen.clothingService.equals("3")) {
					clothing_service_type.setText("单烫");
				}
				// A bargain flag of "0" means a fixed price: it is filled in and locked. Any other
				// value blanks the price and lets the user type one.
				if(ClothingCommonBen.Clothingbargain.equals("0")){
					unit_price.setText(ClothingCommonBen.clothingPrice);
					unit_price.setFocusable(false);
					unit_price.setFocusableInTouchMode(false);
				}else{
					unit_price.setText("");
					unit_price.setFocusable(true);
					unit_price.setFocusableInTouchMode(true);
				}
				// Area input is only editable for garments whose is_area flag is not "0".
				if (ClothingCommonBen.Clothingis_area.equals("0")) {
					area_num.setFocusable(false);
					area_num.setFocusableInTouchMode(false);
				} else {
					area_num.setFocusable(true);
					area_num.setFocusableInTouchMode(true);
				}
				break;
			case 3:
				clothing_color.setText(ClothingCommonBen.clothingColor);
				break;
			case 4:
				chothing_flaw.setText(ClothingCommonBen.clothingFlaw);
				break;
			case 5:
				clothing_accessory.setText(ClothingCommonBen.clothingGaccessory);
				break;
			case 6:
				clothing_add_service
						.setText(ClothingCommonBen.clothingAddService);
				// An empty additional service locks its price and blanks it; a chosen one unlocks
				// it for typing.
				if (!ClothingCommonBen.clothingAddService.equals("")) {
					addservice_price.setFocusable(true);
					addservice_price.setFocusableInTouchMode(true);
				} else {
					addservice_price.setFocusable(false);
					addservice_price.setFocusableInTouchMode(false);
					addservice_price.setText("");
				}
				break;
			}
			break;
		}
	}

	/**
	 * Builds one order entry from the shared selection and the typed fields and appends it to
	 * OrderCommonBen.lists; it relies on checkEdit having passed.
	 */
	private void setInfo() {
		ClothingInfo cinfo = new ClothingInfo();
		cinfo.setClothingId(ClothingCommonBen.clothingId);
		cinfo.setClothingName(ClothingCommonBen.clothingName);
		cinfo.setClothingServiceType(ClothingCommonBen.clothingService);
		if (ClothingCommonBen.Clothingis_area.equals("1")) {
			double area = Double.parseDouble(area_num.getText().toString());
			// checkEdit has already rejected empty text and a lone dot, the only texts of these
			// decimal fields that parseDouble throws on.
			double price = Double.parseDouble(unit_price.getText().toString());
			// An area-based price is area times unit price, rounded to four decimals to drop
			// floating-point noise. Example: 1.1 × 3 = 3.3000000000000003, ×10000 rounds to 33000,
			// so the stored price is 3.3.
			double total_price = (double)(Math.round(area*price*10000))/10000;
			cinfo.setClothingPrice(total_price);
		} else {
			cinfo.setClothingPrice(Double.parseDouble(unit_price.getText()
					.toString()));
		}
		// The raw typed unit price is kept so that editing the entry puts back exactly what was
		// entered.
		cinfo.setClothingInputPrice(unit_price.getText().toString());
		if(!addservice_price.getText().toString().equals(""))
		{
			// Reached only when the text is neither empty nor ".", since checkEdit rejects those
			// whenever an additional-service id is set.
			cinfo.setClothingAddServicePrice(Double.parseDouble(addservice_price.getText().toString()));
		}
		else
		{
			cinfo.setClothingAddServicePrice(0.0);
		}
		cinfo.setClothingColor(ClothingCommonBen.clothingColor);
		// The area text is stored even for garments not priced by area, where it may be empty.
		cinfo.setClothingArea(area_num.getText().toString());
		// Flaw, accessory and additional service fall back to the placeholder "无" when nothing was
		// picked, so list rows always have text after their labels.
		if (ClothingCommonBen.clothingFlaw == null
				|| ClothingCommonBen.clothingFlaw.equals("")) {
			cinfo.setClothingFlaw("无");
		} else {
			cinfo.setClothingFlaw(ClothingCommonBen.clothingFlaw);
		}
		if (ClothingCommonBen.clothingGaccessory == null
				|| ClothingCommonBen.clothingGaccessory.equals("")) {
			cinfo.setClothingGaccessory("无");
		} else {
			cinfo.setClothingGaccessory(ClothingCommonBen.clothingGaccessory);
		}
		if (ClothingCommonBen.clothingAddService == null
				|| ClothingCommonBen.clothingAddService.equals("")) {
			cinfo.setClothingAddService("无");
		} else {
			cinfo.setClothingAddService(ClothingCommonBen.clothingAddService);
		}
		// Ids and flags are stored too, so the edit button can restore the full selection into
		// ClothingCommonBen.
		cinfo.setClothingMaxDay(ClothingCommonBen.ClothingMaxDay);
		cinfo.setClothingColorId(ClothingCommonBen.clothingColorId);
		cinfo.setClothingFlawId(ClothingCommonBen.clothingFlawId);
		cinfo.setClothingServiceId(ClothingCommonBen.clothingServiceId);
		cinfo.setClothingGaccessoryId(ClothingCommonBen.clothingGaccessoryId);
		cinfo.setClothingAddServiceId(ClothingCommonBen.clothingAddServiceId);
		cinfo.setClothingbargain(ClothingCommonBen.Clothingbargain);
		cinfo.setClothingis_area(ClothingCommonBen.Clothingis_area);
		OrderCommonBen.lists.add(cinfo);
	}

	/**
	 * num == 1 also clears the garment name and id; any other value keeps them, as when a new
	 * garment was just picked. It locks all three edit fields. clothingAddServicePrice and
	 * ClothingArea are left as they are; initedit only reads them after the edit listener has set
	 * both.
	 */
	private void chearClothing(int num) {
		if (num == 1) {
			clothing_name.setText("");
			ClothingCommonBen.clothingId = null;
			ClothingCommonBen.clothingName = null;
		}
		clothing_service_type.setText("");
		clothing_color.setText("");
		chothing_flaw.setText("");
		clothing_accessory.setText("");
		clothing_add_service.setText("");
		unit_price.setText("");
		area_num.setText("");
		addservice_price.setText("");
		unit_price.setFocusable(false);
		unit_price.setFocusableInTouchMode(false);
		addservice_price.setFocusable(false);
		addservice_price.setFocusableInTouchMode(false);
		area_num.setFocusable(false);
		area_num.setFocusableInTouchMode(false);
		ClothingCommonBen.clothingPrice = null;
		ClothingCommonBen.clothingGaccessory = null;
		ClothingCommonBen.clothingAddService = null;
		ClothingCommonBen.clothingColor = null;
		ClothingCommonBen.clothingFlaw = null;
		ClothingCommonBen.clothingFlawId = null;
		ClothingCommonBen.ClothingMaxDay = 0;
		ClothingCommonBen.clothingService = null;
		ClothingCommonBen.clothingServiceId = null;
		ClothingCommonBen.clothingColorId = null;
		ClothingCommonBen.clothingGaccessoryId = null;
		ClothingCommonBen.clothingAddServiceId = null;
		ClothingCommonBen.Clothingis_area = null;
		ClothingCommonBen.Clothingbargain = null;
		ClothingCommonBen.ClothingInputPrice=null;
	}
	
	/**
	 * Fills the form from ClothingCommonBen after the edit button loaded an entry into it,
	 * reversing setInfo. unit_price gets the raw typed text stored for that entry.
	 */
	private void initedit(){
		clothing_name.setText(ClothingCommonBen.clothingName);
		if(ClothingCommonBen.clothingService.equals("1")){
			clothing_service_type.setText("普洗");
		}else if(ClothingCommonBen.clothingService.equals("2")){
			clothing_service_type.setText("精洗");
		}else if(ClothingCommonBen.clothingService.equals("3")){
			clothing_service_type.setText("单烫");
		}	
		unit_price.setText(ClothingCommonBen.clothingPrice);
		
		if(ClothingCommonBen.Clothingbargain.equals("0")){
			unit_price.setFocusable(false);
			unit_price.setFocusableInTouchMode(false);
		}else{
			unit_price.setFocusable(true);
			unit_price.setFocusableInTouchMode(true);
		}
		if (ClothingCommonBen.Clothingis_area.equals("0")) {
			area_num.setFocusable(false);
			area_num.setFocusableInTouchMode(false);
		} else {
			// The saved area text is shown only for area-priced garments; otherwise the field
			// stays locked with whatever chearClothing or a previous load left.
			area_num.setText(ClothingCommonBen.ClothingArea);
			area_num.setFocusable(true);
			area_num.setFocusableInTouchMode(true);
		}
		clothing_color.setText(ClothingCommonBen.clothingColor);
		// A double concatenated to text, so an entry without an additional service shows "0.0".
		addservice_price.setText(""+ClothingCommonBen.clothingAddServicePrice);
		// As a picked additional service does, a saved one unlocks its price for editing.
		addservice_price.setFocusable(ClothingCommonBen.clothingAddServiceId!=null);
		addservice_price.setFocusableInTouchMode(ClothingCommonBen.clothingAddServiceId!=null);
		chothing_flaw.setText(ClothingCommonBen.clothingFlaw);
		clothing_accessory.setText(ClothingCommonBen.clothingGaccessory);
		clothing_add_service.setText(ClothingCommonBen.clothingAddService);
	}
	

	/**
	 * Checks fields in a fixed order, shows a toast for the first problem and returns false;
	 * returns true only when every check passes. The order is garment, service type, color, unit
	 * price, area (area-priced garments only), then additional-service price when an
	 * additional-service id is set. Flaw and accessory are optional. Example: garment and service
	 * filled but no color gives the color toast and false.
	 */
	protected boolean checkEdit() {
		if (clothing_name.getText().toString().trim().equals("")) {
			Toast.makeText(AddClothingInfoActivity.this, "请添加衣物", Toast.LENGTH_SHORT)
					.show();
		} else if (clothing_service_type.getText().toString().trim().equals("")) {
			Toast.makeText(AddClothingInfoActivity.this, "请选择服务类型", Toast.LENGTH_SHORT)
					.show();
		}else if(clothing_color.getText().toString().trim().equals("")){
			Toast.makeText(AddClothingInfoActivity.this, "请选择颜色",
					Toast.LENGTH_SHORT).show();
		}
		else if (unit_price.getText().toString().trim().equals("")||unit_price.getText().toString().trim().equals(".")) {
			Toast.makeText(AddClothingInfoActivity.this, "请输入价格", Toast.LENGTH_SHORT)
					.show();
		}
		else if (ClothingCommonBen.Clothingis_area.equals("1")) {
			// The literal "0" and a lone dot are rejected, but text such as "0.0" passes this check.
			if(area_num.getText().toString().trim().equals("")||area_num.getText().toString().trim().equals("0")||area_num.getText().toString().trim().equals("."))
			{
				Toast.makeText(AddClothingInfoActivity.this, "请输入面积",
						Toast.LENGTH_SHORT).show();
			}else{
				// An additional-service price is required only when an additional-service id is
				// chosen; a lone "." is rejected along with empty text.
				if(ClothingCommonBen.clothingAddServiceId!=null&&(addservice_price.getText().toString().equals("")||addservice_price.getText().toString().equals(".")))
				{
					Toast.makeText(AddClothingInfoActivity.this, "请输入附加服务价格",
							Toast.LENGTH_SHORT).show();
				}else
				{
					return true;
				}
						
			}
			return false;
		}else{
			if(ClothingCommonBen.clothingAddServiceId!=null&&(addservice_price.getText().toString().equals("")||addservice_price.getText().toString().equals(".")))
			{
				Toast.makeText(AddClothingInfoActivity.this, "请输入附加服务价格",
						Toast.LENGTH_SHORT).show();
			}else
			{
				return true;
			}
			return false;
		}
		// Reached after any of the first four toasts.
		return false;
	}

	/**
	 * Confirmation before emptying the order. The positive button clears the shared list, which
	 * the adapter also holds, so notifyDataSetChanged empties the panel. The negative button just
	 * closes the dialog.
	 */
	private void setDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(AddClothingInfoActivity.this);
		builder.setTitle("温馨提示");
		builder.setMessage("确认清空订单吗？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				OrderCommonBen.lists.clear();
				adapter.notifyDataSetChanged();
				clothing_num.setText("0");
				order_price.setText("￥ " + OrderCommonBen.getOrderPrice());
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		builder.create();
		builder.show();
	}

	/**
	 * Removes the entry at a list position and refreshes the total, the badge count and the list.
	 * Both the row delete button and the edit flow use it.
	 */
	private void delect(int position) {
		OrderCommonBen.lists.remove(position);
		order_price.setText("￥ " + OrderCommonBen.getOrderPrice());
		clothing_num.setText(OrderCommonBen.lists.size() + "");
		adapter.notifyDataSetChanged();
	}



	/**
	 * Per-row cache of the row's views, stored in the row view's tag so recycled rows skip
	 * findViewById.
	 */
	class orderViewHolder {
		TextView clothing_name;
		TextView clothing_accessory;
		TextView clothing_price, clothing_addservice_price,
				clothing_subtotal, clothing_flaw, clothing_addservice;
		ImageButton edit_btn;
		ImageButton delect_btn;
	}
	
	
	
	@Override
	public void onDestroy() {
		// The order list and the selection are static and outlive this activity, so both are
		// emptied before it goes away.
		OrderCommonBen.lists.clear();
		chearClothing(1);
		super.onDestroy();
	}



	/**
	 * Renders the entries of the order in the slide-up panel and handles each row's delete and
	 * edit buttons.
	 */
	public class ClothingListAdapter extends BaseAdapter {

		private Context mContext;
		private LayoutInflater mInflater;
		/**
		 * Starts empty; setData replaces it with the caller's list by reference, so changes made
		 * through OrderCommonBen.lists are seen here.
		 */
		private List<ClothingInfo> mList = new ArrayList<ClothingInfo>();

		public ClothingListAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			mContext = context;
		}

		public void setData(List<ClothingInfo> data) {
			this.mList = data;
		}

		@Override
		public int getCount() {
			// A null list gives zero rows.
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

		/**
		 * Reuses recycled rows through the holder. The title joins name, service label and color,
		 * plus the area in ㎡ when is_area is not "0". The subtotal is the item price plus the
		 * additional-service price, for example 30.75 + 5.0 shows "小计:￥35.75".
		 */
		@SuppressLint("SimpleDateFormat")
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			final orderViewHolder holder;
			if (convertView == null) {
				holder = new orderViewHolder();
				convertView = mInflater.inflate(R.layout.clothing_adapter, null);
				holder.clothing_name = (TextView) convertView.findViewById(R.id.clothing_name);
				holder.clothing_accessory = (TextView) convertView.findViewById(R.id.clothing_accessory);
				holder.clothing_price = (TextView) convertView.findViewById(R.id.clothing_price);
				holder.clothing_addservice_price=(TextView)convertView.findViewById(R.id.clothing_addservice_price);
				holder.clothing_flaw = (TextView) convertView.findViewById(R.id.clothing_flaw);
				holder.clothing_addservice = (TextView) convertView
						.findViewById(R.id.clothing_addservice);
				holder.clothing_subtotal = (TextView) convertView
						.findViewById(R.id.clothing_subtotal);
				holder.edit_btn = (ImageButton) convertView
						.findViewById(R.id.edit_btn);
				holder.delect_btn = (ImageButton) convertView
						.findViewById(R.id.delect_btn);
				convertView.setTag(holder);

			} else {
				holder = (orderViewHolder) convertView.getTag();
			}
			String serviceType = mList.get(position).getClothingServiceType();
			String is_area = mList.get(position).getClothingis_area();
			if (serviceType.equals("1")) {
				if(is_area.equals("0"))
				{
					holder.clothing_name.setText(mList.get(position).getClothingName()
							+ " | 普洗" + " | " + mList.get(position).getClothingColor());
				}else{
					holder.clothing_name.setText(mList.get(position).getClothingName()
							+ " | 普洗" + " | " + mList.get(position).getClothingColor() + " | 面积："
							+ mList.get(position).getClothingArea() + "㎡");
				}
				
			} else if (serviceType.equals("2")) {
				if(is_area.equals("0"))
				{
					holder.clothing_name.setText(mList.get(position).getClothingName()
							+ " | 精洗" + " | " + mList.get(position).getClothingColor());
				}else{
					holder.clothing_name.setText(mList.get(position).getClothingName()
							+ " | 精洗" + " | " + mList.get(position).getClothingColor() + " | 面积："
							+ mList.get(position).getClothingArea() + "㎡");
				}
			} else if (serviceType.equals("3")) {
				if(is_area.equals("0"))
				{
					holder.clothing_name.setText(mList.get(position).getClothingName()
							+ " | 单烫" + " | " + mList.get(position).getClothingColor());
				}else{
					holder.clothing_name.setText(mList.get(position).getClothingName()
							+ " | 单烫" + " | " + mList.get(position).getClothingColor() + " | 面积："
							+ mList.get(position).getClothingArea() + "㎡");
				}
			}
			holder.clothing_flaw.setText("衣物瑕疵：" + mList.get(position).getClothingFlaw());
			holder.clothing_accessory.setText("衣物附件："
					+ mList.get(position).getClothingGaccessory());
			holder.clothing_addservice.setText("附加服务："
					+ mList.get(position).getClothingAddService());
			if(serviceType.equals("1")){
				holder.clothing_price.setText("普洗:￥"+mList.get(position).getClothingPrice());
			}else if(serviceType.equals("2")){
				holder.clothing_price.setText("精洗:￥"+mList.get(position).getClothingPrice());
			}else if(serviceType.equals("3")){
				holder.clothing_price.setText("单烫:￥"+mList.get(position).getClothingPrice());
			}
			holder.clothing_addservice_price.setText("附加:￥"+mList.get(position).getClothingAddServicePrice());
			Double clothing_price=mList.get(position).getClothingPrice()+mList.get(position).getClothingAddServicePrice();
			holder.clothing_subtotal.setText("小计:￥"+clothing_price);
			// Listeners are set again on every bind, so the captured position always matches the
			// row currently shown.
			holder.delect_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					delect(position);
				}
			});
			// Editing closes the panel, copies the entry's values back into ClothingCommonBen,
			// removes the entry from the order and fills the form with it. The user then adds it
			// again with the add button.
			holder.edit_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Animation out = AnimationUtils.loadAnimation(
							AddClothingInfoActivity.this, R.anim.share_out);
					pop.startAnimation(out);
					pop.setVisibility(View.GONE);
					outside_view.setVisibility(View.GONE);
					clothing_listview.setVisibility(View.GONE);
					clear_btn.setVisibility(View.GONE);
					ClothingCommonBen.clothingId=mList.get(position).getClothingId();
					ClothingCommonBen.clothingName=mList.get(position).getClothingName();
					ClothingCommonBen.clothingPrice=mList.get(position).getClothingInputPrice();
					// "无" is the placeholder setInfo stores for "none". It is copied back as null, so
					// the form shows neither the placeholder nor an unsaved selection.
					if(!mList.get(position).getClothingGaccessory().equals("无"))
					{
						ClothingCommonBen.clothingGaccessory=mList.get(position).getClothingGaccessory();
					}else{
						ClothingCommonBen.clothingGaccessory=null;
					}
					if(!mList.get(position).getClothingAddService().equals("无"))
					{
						ClothingCommonBen.clothingAddService=mList.get(position).getClothingAddService();
					}else{
						ClothingCommonBen.clothingAddService=null;
					}
					ClothingCommonBen.clothingColor=mList.get(position).getClothingColor();
					if(!mList.get(position).getClothingFlaw().equals("无"))
					{
						ClothingCommonBen.clothingFlaw=mList.get(position).getClothingFlaw();
					}else{
						ClothingCommonBen.clothingFlaw=null;
					}
					ClothingCommonBen.clothingFlawId=mList.get(position).getClothingFlawId();
					ClothingCommonBen.ClothingMaxDay=mList.get(position).getClothingMaxDay();
					ClothingCommonBen.clothingService=mList.get(position).getClothingServiceType();
					ClothingCommonBen.clothingServiceId=mList.get(position).getClothingServiceId();
					ClothingCommonBen.clothingColorId=mList.get(position).getClothingColorId();
					ClothingCommonBen.clothingGaccessoryId=mList.get(position).getClothingGaccessoryId();
					ClothingCommonBen.clothingAddServiceId=mList.get(position).getClothingAddServiceId();
					ClothingCommonBen.clothingAddServicePrice=mList.get(position).getClothingAddServicePrice();
					ClothingCommonBen.Clothingis_area=mList.get(position).getClothingis_area();
					ClothingCommonBen.ClothingArea=mList.get(position).getClothingArea();
					ClothingCommonBen.Clothingbargain=mList.get(position).getClothingbargain();	
					ClothingCommonBen.ClothingInputPrice=mList.get(position).getClothingInputPrice();
					// The entry leaves the order here. delect does not touch ClothingCommonBen, so
					// initedit still sees the values just loaded, and re-adding appends the edited
					// version at the end of the list.
					delect(position);
					initedit();
				}
			});
			
			return convertView;
		}

	}

}
