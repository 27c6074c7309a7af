/*
 * Lets the user choose several flaw types from a list downloaded from the defects endpoint,
 * showing the chosen names joined by "/" in flaw_str. Earlier choices come in through
 * ClothingCommonBen: the stored id string is split into idflaw and counted into itemNumber before
 * the download starts, so DownloadTask can mark matching rows as selected. Each cell tap toggles
 * its row, adjusts itemNumber and rebuilds both the display text and the "/"-joined idstr from
 * every selected row. Confirming writes text and ids back to ClothingCommonBen and returns result
 * code 4; the title back button leaves them as they were.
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
 * 选择瑕疵
 * 
 */
public class SelectFlawActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView TitleContent;
	private ImageButton TitleLeft;
	private ImageButton TitleRight;
	private GridView gridview;
	private ImageButton sure_select_btn;
	private ItemAdapter adapter;
	/**
	 * Shows the selected flaw names; its text is what confirming saves as
	 * ClothingCommonBen.clothingFlaw.
	 */
	private TextView flaw_str;
	private List<Map<String, Object>> lists=new ArrayList<Map<String, Object>>();
	/**
	 * "/"-joined ids of the selected rows, or null when none are selected.
	 */
	private String idstr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_flaw);

		init();
	}
	/**
	 * Count of selected rows; a tap may add a selection only while it is below 5.
	 */
	private int itemNumber=0;
	/**
	 * Ids from the earlier confirmed selection, read by DownloadTask on its background thread to
	 * pre-select rows.
	 */
	private String[] idflaw=null;
	
	/**
	 * Must run after setContentView, since it reads views from the inflated layout.
	 */
	private void init() {
		startProgressDialog();

		TitleContent = (TextView) findViewById(R.id.title_content);
		TitleLeft = (ImageButton) findViewById(R.id.title_left_btn);
		TitleRight = (ImageButton) findViewById(R.id.title_right_btn);
		sure_select_btn = (ImageButton) findViewById(R.id.sure_select_btn);
		flaw_str=(TextView)findViewById(R.id.flaw_str);

		TitleContent.setText("选择瑕疵");
		TitleRight.setVisibility(View.GONE);

		TitleLeft.setOnClickListener(this);
		sure_select_btn.setOnClickListener(this);

		gridview = (GridView) findViewById(R.id.mygridview);
		adapter = new ItemAdapter(this);

		flaw_str.setText(ClothingCommonBen.clothingFlaw);
		if(ClothingCommonBen.clothingFlawId!=null){
			 // Example: a stored id string "3/7" splits into ["3","7"], so itemNumber starts at 2.
			 idflaw=ClothingCommonBen.clothingFlawId.split("/");
			 itemNumber=idflaw.length;
			 // keep the earlier selection if confirmed without changes
			 idstr=ClothingCommonBen.clothingFlawId;
		}
		
		// 获取瑕疵列表
		long TIME = System.currentTimeMillis() / 1000;
		// time is Unix seconds; unlike the clothing request no shop_id is sent, and Encrypt.GetUrl
		// builds the final URL from these pairs and the path.
		String[] attributes = {
				"channel=" + Encrypt.Channel,
				"app_id=" + Encrypt.AppId, "time=" + TIME };
		String ustr = "/goods/defectsList.html?";
		String urlParameters = Encrypt.GetUrl(attributes, ustr);

		new DownloadTask().execute(urlParameters);

	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_btn:

			finish();
			break;
		case R.id.sure_select_btn:
				// The text view and idstr are saved together, so the names and ids written here
				// come from the same set of selected rows.
				ClothingCommonBen.clothingFlaw=flaw_str.getText().toString();
				if(idstr!=null){
					ClothingCommonBen.clothingFlawId=idstr;
					idflaw=idstr.split("/");
				}else{
					// Clears the stored ids when everything was deselected, so the next visit
					// starts with nothing selected.
					ClothingCommonBen.clothingFlawId=null;
				}
				
				 Intent intent = new Intent();					
				 // The empty Intent carries no data; the caller reads ClothingCommonBen after
				 // result code 4.
				 setResult(4, intent);
				 finish();
			
			break;
		}
	}

	/**
	 * Fetches the flaw list off the UI thread; every failure path returns the empty list.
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
					// Rows are parsed only when the reply's code field equals "80200"; any other
					// code or a non-200 status yields the empty list.
					if (code.equals("80200")) {
						JSONArray result = json.getJSONArray("result");
						int lengss = result.length();
						for (int i = 0; i < lengss; i++) {
							JSONObject jb = result.getJSONObject(i);
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("id", jb.getString("id"));
							map.put("name", jb.getString("name"));
							
							// A row gets "1" if its id equals any earlier id; the loop writes "0"
							// for each miss and stops at the first match, so a match anywhere
							// leaves "1".
							if(idflaw!=null){
								for(int j=0;j<idflaw.length;j++){
									if(idflaw[j].equals(jb.getString("id"))){
										map.put("select","1");
										break;
									}else{
										map.put("select","0");
									}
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
			// Also reached on errors, returning whatever rows were built before the exception.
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
	 * Binds each row map to a cell, colouring it by its "select" flag and toggling that flag on
	 * tap.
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
		 * Keeps the caller's list itself, so flag changes made on tap are visible in the
		 * activity's lists.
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
		 * Reuses convertView through its tagged holder; background and listener are reset on each
		 * bind because a recycled cell may show another row.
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
			
			if (mList.get(position).get("select").toString().equals("1")) {
				holder.item_lout.setBackgroundResource(R.drawable.category_item_select);
			} else {
				holder.item_lout.setBackgroundResource(R.drawable.category_item_normal);
			}
			holder.item_lout.setOnClickListener(new View.OnClickListener() {
				
				// idstr is cleared before the rebuild, so it always reflects the flags after this
				// tap, not a running append.
				public void onClick(View v) {
					String txtstr="";
					idstr="";
					for(int i=0;i<mList.size();i++){
						if(position==i){
							if (mList.get(i).get("select").toString().equals("0")) {
								// A sixth pick shows the limit toast and leaves the row at "0";
								// the display and ids are still rebuilt below.
								if(itemNumber<5){
									mList.get(i).put("select", "1");
									itemNumber++;
								}else{
									Toast.makeText(SelectFlawActivity.this, "最多可选五种瑕疵", Toast.LENGTH_LONG).show();
								}
							}else{
								// Deselecting is never limited and lowers the count by one.
								mList.get(i).put("select", "0");
								itemNumber--;
							}
						}
					}
					
					// Example: rows A (id 3) and C (id 7) selected give txtstr "A/C/" and idstr
					// "3/7/", trimmed below to "A/C" and "3/7".
					for(int i=0;i<mList.size();i++){
						if (mList.get(i).get("select").toString().equals("1")) {
							txtstr+=mList.get(i).get("name").toString()+"/";
							idstr+=mList.get(i).get("id").toString()+"/";
						}
					}
					// With nothing selected the text is cleared and idstr becomes null, which
					// confirming turns into a null stored id.
					if(itemNumber==0){
						idstr=null;
						flaw_str.setText("");
					}else{
						// Drops the trailing "/" left by the join loop.
						if (txtstr.length() != 0){
							flaw_str.setText(txtstr.substring(0, txtstr.length() - 1));
		            	}
						if (idstr.length() != 0){
							idstr=idstr.substring(0, idstr.length() - 1);
		            	}
					}
					// Redraws every cell so backgrounds match the updated flags.
					adapter.notifyDataSetChanged();
				}
			});
			return convertView;
		}
	}

	/**
	 * Caches the two child views so recycled cells skip findViewById.
	 */
	class orderViewHolder {
		TextView item_text;
		RelativeLayout item_lout;
	}

	/**
	 * Created lazily and set back to null when dismissed, so each start builds a new dialog.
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
	 * Does nothing when no dialog is showing.
	 */
	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
}
