/*
 * Lets the user pick up to five clothing accessories from a list fetched from the server, and
 * hands the choice back through static fields of ClothingCommonBen. init restores the earlier
 * choice from clothingGaccessory and clothingGaccessoryId, then starts DownloadTask. DownloadTask
 * loads the rows off the main thread and pre-marks each row whose id was saved. ItemAdapter draws
 * the rows in a grid; each tap toggles one row and rebuilds the label in flaw_str and the id
 * string in idstr. Only the confirm button writes these back and sets result code 5, while the
 * back button finishes without touching the shared fields.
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
 * @infomation 衣物附件选择
 */
public class SelectAccessoryActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView TitleContent;
	private ImageButton TitleLeft;
	private ImageButton TitleRight;
	private GridView gridview;
	private ItemAdapter adapter;
	private ImageButton sure_select_btn;//确认选择
	private TextView flaw_str;
	/**
	 * Rows shown in the grid, each a map of "id", "name" and "select" ("1" or "0") as strings. The
	 * adapter is given this same list object, so taps change it in place.
	 */
	private List<Map<String, Object>> lists = new ArrayList<Map<String, Object>>();
	private CustomProgressDialog progressDialog = null;
	/**
	 * Number of selected rows, kept at or below 5 by the tap handler. It starts as the count of
	 * saved ids.
	 */
	private int itemNumber=0;
	/**
	 * Saved ids split on "/", read only when the list loads to pre-mark rows; null when nothing
	 * was saved.
	 */
	private String[] idflaw=null;
	/**
	 * Selected ids joined with "/" in list order, such as "2/5", or null when nothing is selected.
	 * It is copied into ClothingCommonBen on confirm.
	 */
	private String idstr;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_accessory);
		init();
	}

	private void init() {

		// Shown before the request starts; onPostExecute dismisses it whether or not any rows
		// arrived.
		startProgressDialog();
		TitleContent = (TextView) findViewById(R.id.title_content);
		TitleLeft = (ImageButton) findViewById(R.id.title_left_btn);
		TitleRight = (ImageButton) findViewById(R.id.title_right_btn);
		sure_select_btn = (ImageButton) findViewById(R.id.sure_select_btn);
		flaw_str=(TextView)findViewById(R.id.flaw_str);
		TitleContent.setText("选择衣物附件");
		TitleRight.setVisibility(View.GONE);
		TitleLeft.setOnClickListener(this);
		sure_select_btn.setOnClickListener(this);

		gridview = (GridView) findViewById(R.id.mygridview);
		adapter = new ItemAdapter(this);
		flaw_str.setText(ClothingCommonBen.clothingGaccessory);
		// Must run before DownloadTask starts, because doInBackground reads idflaw to pre-mark
		// rows. A saved "2/5" gives idflaw {"2","5"} and itemNumber 2.
		if(ClothingCommonBen.clothingGaccessoryId!=null){
			this.idflaw=ClothingCommonBen.clothingGaccessoryId.split("/");
			itemNumber=idflaw.length;
			// keep the earlier selection if confirmed without changes
			idstr=ClothingCommonBen.clothingGaccessoryId;
		}

		// The parameters carry the current time in whole seconds; Encrypt.GetUrl joins them with
		// the endpoint path into the URL that DownloadTask fetches.
		long TIME = System.currentTimeMillis() / 1000;
		String parames[] = new String[] { "channel=" + Encrypt.Channel,
				"app_id=" + Encrypt.AppId, "time=" + TIME };
		String ustr = "/price/getAttachments.html?";
		String url = Encrypt.GetUrl(parames, ustr);
		new DownloadTask().execute(url);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_btn:
			
			this.finish();
			break;
		// Stores the shown label and the id string in the shared fields; a null idstr clears the
		// saved ids. Result code 5 reports a confirmed accessory choice to the caller.
		case R.id.sure_select_btn:
			ClothingCommonBen.clothingGaccessory=flaw_str.getText().toString();
				if(idstr!=null){
					ClothingCommonBen.clothingGaccessoryId=this.idstr;
					idflaw=idstr.split("/");
				}else{
					ClothingCommonBen.clothingGaccessoryId=null;
				}
			Intent intent = new Intent();
			setResult(5, intent);
			this.finish();
			break;
		}
	}

	/**
	 * Creates the dialog lazily; stopProgressDialog nulls it, so a later call builds a new one.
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
	 * 
	 * @作用：异步加载数据
	 * 
	 */
	private class DownloadTask extends
			AsyncTask<String, Void, List<Map<String, Object>>> {

		/**
		 * Returns an empty list on a non-200 status, on a code other than "90200" or on any caught
		 * exception. A JSON error partway through the array returns the rows parsed before it.
		 */
		@Override
		protected List<Map<String, Object>> doInBackground(String... params) {

			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			HttpClient httpclient = new DefaultHttpClient();
			HttpGet httpget = new HttpGet(params[0]);
			try {
				HttpResponse response = httpclient.execute(httpget);
				System.out.println(response.getStatusLine().getStatusCode()
						+ "返回码");
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

					String strResult = EntityUtils.toString(response
							.getEntity(), "UTF-8");
					System.out.println(strResult);
					JSONObject json = new JSONObject(strResult);
					if (json.getString("code").equals("90200")) {
						JSONArray jsonarray = json.getJSONArray("result");

						for (int i=0;i<jsonarray.length();i++) {
							
							JSONObject jb = jsonarray.getJSONObject(i);
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("id", jb.getString("id"));
							map.put("name", jb.getString("name"));
							// Each row starts at "0" and becomes "1" when its id equals any saved
							// id; the break keeps later ids from resetting it to "0".
							if(idflaw!=null){
								for(int j=0;j<idflaw.length;j++){
									// Saved ids are matched against each row's own id, so a saved
									// "2/5" marks the rows whose ids are "2" and "5", wherever the
									// server lists them.
	                              if(idflaw[j].equals(jb.getString("id"))){
	                            	  map.put("select", "1");
	                            	  break;
	                              }else{
	                            	  map.put("select", "0"); 
	                              }
								  }
							}else{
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

		/**
		 * Rows are appended to lists and the adapter is attached only when at least one row came
		 * back, so an empty or failed load leaves the grid blank.
		 */
		@Override
		protected void onPostExecute(List<Map<String, Object>> list) {
			super.onPostExecute(list);

			if (list.size() > 0) {

				lists.addAll(list);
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
	 * @className ItemAdapter
	 * @infomation 附件列表适配器
	 * 
	 */
	public class ItemAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private List<Map<String, Object>> mList = new ArrayList<Map<String, Object>>();
		private Context mContext;

		public ItemAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
			this.mContext = context;
		}

		/**
		 * The adapter keeps the activity's list object, so both share one list.
		 */
		public void setData(List<Map<String, Object>> list) {
			this.mList = list;
		}

		public int getCount() {
			return (mList == null) ? 0 : mList.size();
		}

		public Object getItem(int position) {
			return mList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses a recycled cell through its orderViewHolder tag, then sets the name and picks the
		 * selected or normal background from the row's "select" flag.
		 */
		@SuppressLint("SimpleDateFormat")
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			orderViewHolder holder;
		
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

			
			holder.item_text.setText(mList.get(position).get("name").toString());
			if(mList.get(position).get("select").toString().equals("1")){
				holder.item_lout.setBackgroundResource(R.drawable.category_item_select);
			}else{
				holder.item_lout.setBackgroundResource(R.drawable.category_item_normal);
			}
			
			// A listener is attached on every bind so that it captures the position being drawn.
			holder.item_lout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					

                    // Toggles only the tapped row, then rebuilds nameStr and idstr from scratch
                    // over all rows. When itemNumber is already 5, tapping an unselected row only
                    // shows a toast and leaves the row unselected.
                    String nameStr="";
                    idstr="";
					for (int i = 0; i < mList.size(); i++) {
					if(position==i){
						if(mList.get(i).get("select").toString().equals("0")){
							if(itemNumber<5){
								mList.get(i).put("select", "1");
								itemNumber++;
							}else{
								Toast.makeText(SelectAccessoryActivity.this, "最多可选五种附件", Toast.LENGTH_LONG).show();
							}
						
							
						}else{
							mList.get(i).put("select", "0");
							itemNumber--;
						}
					}
					}
					
					 // Builds in list order, not tap order. Rows A and B with ids 2 and 5 give
					 // "A/B/" and "2/5/", which the code below trims to "A/B" and "2/5".
					 for(int i=0;i<mList.size();i++){
						if(mList.get(i).get("select").toString().equals("1")){
							
							nameStr=nameStr+mList.get(i).get("name").toString()+"/";
							idstr = idstr+mList.get(i).get("id").toString()+"/";
                         }
					 }
					
					 // With nothing selected idstr becomes null, so confirming clears the saved
					 // ids rather than saving an empty string.
					 if(itemNumber==0){
						 idstr=null;
						 flaw_str.setText("");
					 }else{
					    if (nameStr.length() != 0)    
					    	flaw_str.setText(nameStr.substring(0, nameStr.length() - 1));    
					    if (idstr.length() != 0)    
					    	idstr = idstr.substring(0, idstr.length() - 1);    
					    }
					
					// Redraws the grid so the changed backgrounds appear.
					adapter.notifyDataSetChanged();
				}
			});

			return convertView;
		}

	

	}

	/**
	 * Caches a cell's text and layout views so that getView skips findViewById on recycled cells.
	 */
	class orderViewHolder {
		TextView item_text;
		RelativeLayout item_lout;
	}

}
