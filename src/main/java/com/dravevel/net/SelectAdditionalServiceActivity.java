/*
 * Lets the user pick up to five additional services from a list fetched from the server, and
 * passes the choice back through ClothingCommonBen.clothingAddService and clothingAddServiceId.
 * init reads the saved choice from those fields and starts DownloadTask. DownloadTask loads the
 * service rows off the main thread and pre-marks the rows whose ids were saved. ItemAdapter shows
 * the rows in a grid, and each tap toggles one row and rebuilds the label in flaw_str and the id
 * string in idstr. The confirm button alone stores them and returns result code 6, while the back
 * button closes without changing the shared fields.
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
 * @infomation 衣物附加服务选择
 */
public class SelectAdditionalServiceActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView TitleContent;
	private ImageButton TitleLeft;
	private ImageButton TitleRight;
	private GridView gridview;
	private ItemAdapter adapter;
	private ImageButton sure_select_btn;//确认选择
	private TextView flaw_str;
	/**
	 * Service rows for the grid, each a map holding "id", "name" and a "select" flag of "1" or
	 * "0". The adapter shares this list object, so taps edit it directly.
	 */
	private List<Map<String, Object>> lists = new ArrayList<Map<String, Object>>();
	private CustomProgressDialog progressDialog = null;
	/**
	 * Count of selected services, held at 5 or fewer by the tap handler. It starts from the number
	 * of saved ids.
	 */
	private int itemNumber=0;
	/**
	 * Saved service ids split on "/"; doInBackground uses them to pre-mark rows. Null when no ids
	 * were saved.
	 */
	private String[] idflaw=null;
	/**
	 * Ids of the selected services joined with "/" in list order, such as "1/3", or null when none
	 * is selected. Written to clothingAddServiceId on confirm.
	 */
	private String idstr;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_additional_service);
		init();
	}

	private void init() {

		// The dialog stays up until onPostExecute, which dismisses it even when no rows came back.
		startProgressDialog();
		TitleContent = (TextView) findViewById(R.id.title_content);
		TitleLeft = (ImageButton) findViewById(R.id.title_left_btn);
		TitleRight = (ImageButton) findViewById(R.id.title_right_btn);
		sure_select_btn = (ImageButton) findViewById(R.id.sure_select_btn);
		flaw_str=(TextView)findViewById(R.id.flaw_str);
		TitleContent.setText("选择附加服务");
		TitleRight.setVisibility(View.GONE);
		TitleLeft.setOnClickListener(this);
		sure_select_btn.setOnClickListener(this);

		gridview = (GridView) findViewById(R.id.mygridview);
		adapter = new ItemAdapter(this);
		flaw_str.setText(ClothingCommonBen.clothingAddService);
		// This runs before the download is started, because doInBackground reads idflaw. A saved
		// "1/3" gives idflaw {"1","3"} and itemNumber 2.
		if(ClothingCommonBen.clothingAddServiceId!=null){
			this.idflaw=ClothingCommonBen.clothingAddServiceId.split("/");
			itemNumber=idflaw.length;
			// keep the earlier selection if confirmed without changes
			idstr=ClothingCommonBen.clothingAddServiceId;
		}

		// The timestamp is in whole seconds; Encrypt.GetUrl combines these parameters with the
		// endpoint path into the request URL.
		long TIME = System.currentTimeMillis() / 1000;
		String parames[] = new String[] { "channel=" + Encrypt.Channel,
				"app_id=" + Encrypt.AppId, "time=" + TIME };
		String ustr = "/price/getOtherService.html?";
		String url = Encrypt.GetUrl(parames, ustr);
		new DownloadTask().execute(url);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_btn:
			
			this.finish();
			break;
		// Saves the displayed label and the id string; a null idstr clears the saved ids. Result
		// code 6 tells the caller that the service choice was confirmed.
		case R.id.sure_select_btn:
			ClothingCommonBen.clothingAddService=flaw_str.getText().toString();
				if(idstr!=null){
					ClothingCommonBen.clothingAddServiceId=this.idstr;
					idflaw=idstr.split("/");
				}else{
					ClothingCommonBen.clothingAddServiceId=null;
				}
			Intent intent = new Intent();
			setResult(6, intent);
			this.finish();
			break;
		}
	}

	/**
	 * The dialog is built only when none exists; stopProgressDialog sets it to null, so the next
	 * call creates it again.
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
		 * Yields an empty list when the status is not 200, the code is not "90200" or a caught
		 * exception occurs. If parsing fails midway, the rows built so far are returned.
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
							// A row is marked "1" once its id matches a saved id, and the break
							// stops the remaining ids from overwriting that with "0". Rows with no
							// match stay "0".
							if(idflaw!=null){
								for(int j=0;j<idflaw.length;j++){
									// Each saved id is compared with the row's own id: a saved "1/3"
									// selects the rows whose ids are "1" and "3", in any list order.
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
		 * The grid receives its adapter only when rows arrived; an empty result leaves it blank,
		 * but the dialog is still dismissed.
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
	 * @infomation 附加服务列表适配器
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
		 * Stores a reference to the activity's list, not a copy.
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
		 * Recycled cells keep their views in an orderViewHolder tag. Each bind sets the service
		 * name and a background that depends on the "select" flag.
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
			
			// Re-attached on each bind so the listener uses the current position.
			holder.item_lout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					

                    // Flips the tapped row only, then recomputes nameStr and idstr over every row.
                    // At a count of 5, tapping an unselected row shows a toast and leaves it
                    // unselected.
                    String nameStr="";
                    idstr="";
					for (int i = 0; i < mList.size(); i++) {
					if(position==i){
						if(mList.get(i).get("select").toString().equals("0")){
							if(itemNumber<5){
								mList.get(i).put("select", "1");
								itemNumber++;
							}else{
								Toast.makeText(SelectAdditionalServiceActivity.this, "最多可选五种附加服务", Toast.LENGTH_LONG).show();
							}
						
							
						}else{
							mList.get(i).put("select", "0");
							itemNumber--;
						}
					}
					}
					
					 // The output follows list order. Selected rows X and Y with ids 1 and 3
					 // produce "X/Y/" and "1/3/", trimmed below to "X/Y" and "1/3".
					 for(int i=0;i<mList.size();i++){
						if(mList.get(i).get("select").toString().equals("1")){
							
							nameStr=nameStr+mList.get(i).get("name").toString()+"/";
							idstr = idstr+mList.get(i).get("id").toString()+"/";
                         }
					 }
					
					 // idstr is set to null at a count of zero, so confirm clears
					 // clothingAddServiceId instead of storing an empty string.
					 if(itemNumber==0){
						 idstr=null;
						 flaw_str.setText("");
					 }else{
					    if (nameStr.length() != 0)    
					    	flaw_str.setText(nameStr.substring(0, nameStr.length() - 1));    
					    if (idstr.length() != 0)    
					    	idstr = idstr.substring(0, idstr.length() - 1);    
					    }
					
					// Refreshes every cell so the changed selection backgrounds appear.
					adapter.notifyDataSetChanged();
				}
			});

			return convertView;
		}

	

	}

	/**
	 * Keeps a cell's text and layout views so that recycled cells skip findViewById.
	 */
	class orderViewHolder {
		TextView item_text;
		RelativeLayout item_lout;
	}

}
