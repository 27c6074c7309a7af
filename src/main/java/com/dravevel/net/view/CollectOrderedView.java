/*
 * Shows a list of orders fetched page by page from a server endpoint, using the current user and
 * shop ids, and displays them in a pull-to-refresh list. Each fetch builds a parameter array with
 * those ids, a page number and a timestamp in seconds. Encrypt.GetUrl turns that array into a URL,
 * which an AsyncTask then fetches. DownloadTask replaces all rows with page 1, while LoadMoreTask
 * appends later pages. The lists field is handed to the adapter by reference, so clearing or
 * appending to it changes what the adapter shows after notifyDataSetChanged, and a broadcast with
 * action "initList" reloads from page 1.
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

import com.dravevel.net.CollectClothingActivity;
import com.dravevel.net.R;
import com.dravevel.net.TakedOrderDetailsActivity;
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

public class CollectOrderedView extends LinearLayout {
    /**
     * Set by a cast of the context in init, so this view only works inside a
     * CollectClothingActivity; any other context fails that cast with ClassCastException.
     */
    private CollectClothingActivity shouyeActivity;
    private TextView none_order;
    private LinearLayout fail_lout;
    private ImageButton reset_btn;
    private PullToRefreshLayout refresh_view;
    private PullableListView mListView;
    private OrderListAdapter adapter;
    View view;
    /**
     * Backing rows, one map per order with keys order_number, take_time, name, phone and address;
     * the adapter is given this same list object, so changes made here are what the list shows.
     */
    private List<Map<String, Object>> lists = new ArrayList<Map<String, Object>>();
    /**
     * Next page to request: set to 1 before a full reload and raised by one after each non-empty
     * page, e.g. page 1 loads and it becomes 2, then a load-more of page 2 with rows makes it 3.
     */
    private int pageNo = 1;
    /**
     * Created lazily by startProgressDialog and set back to null on stop, so each show after a
     * stop builds a new dialog.
     */
    private CustomProgressDialog progressDialog = null;
    private String ustr = "/order/getListByTakePage.html?";
    private MyBroadCast broadCast;
    /**
     * False until the first DownloadTask finishes, so the load started from init, which is not a
     * pull gesture, does not call refreshFinish; every later DownloadTask result does.
     */
    private boolean reflash = false;

    public CollectOrderedView(Context context) {
        super(context);
        init();
    }

    public CollectOrderedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @SuppressLint("NewApi")
    public CollectOrderedView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        view = inflate(getContext(), R.layout.view_collect_ed, this);
        shouyeActivity = (CollectClothingActivity) getContext();

        // The dialog stays up until the first DownloadTask reaches onPostExecute, which stops it
        // whatever the outcome.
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

    // Registered on each attach and unregistered on each detach, so a view that is attached
    // again still hears the broadcast.
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        shouyeActivity.registerReceiver(broadCast, new IntentFilter(
                "initList"));
    }

    @Override
    protected void onDetachedFromWindow() {
        shouyeActivity.unregisterReceiver(broadCast);
        super.onDetachedFromWindow();
    }

    private void initViews() {
        // Seconds since the epoch, not milliseconds, sent as the time parameter.
        long TIME = System.currentTimeMillis() / 1000;
        String[] array = {"type=2",
                "take_id=" + OrderCommonBen.getUserId(shouyeActivity),
                "shop_id=" + OrderCommonBen.getShopId(shouyeActivity),
                "page=1", "channel=" + Encrypt.Channel,
                "app_id=APP_ID_PLACEHOLDER", "time=" + TIME};
        // Encrypt.GetUrl combines the parameter array with the endpoint path in ustr, and its
        // result is fetched as is.
        String url = Encrypt.GetUrl(array, ustr);
        new DownloadTask().execute(url);

        // Because initViews also runs on each "initList" broadcast, these listeners are set again
        // then, replacing the earlier ones.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The row object is the map the adapter returns from getItem, so order_number is
                // present for any row built by the tasks below.
                HashMap<String, String> map = (HashMap<String, String>) parent
                        .getItemAtPosition(position);
                Intent intent = new Intent();
                // The order number reaches the details screen through the static OrderCommonBen
                // field rather than the intent, so it must be set before startActivity.
                OrderCommonBen.commonOrderNumber = map.get("order_number");
                intent.setClass(shouyeActivity, TakedOrderDetailsActivity.class);
                shouyeActivity.startActivity(intent);
            }
        });
        reset_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Full reload from page 1 with the same request as initViews, with the failure
                // panel hidden and the progress dialog shown until DownloadTask finishes.
                pageNo = 1;
                startProgressDialog();
                fail_lout.setVisibility(View.GONE);
                long TIME = System.currentTimeMillis() / 1000;
                String[] array = {"type=2",
                        "take_id=" + OrderCommonBen.getUserId(shouyeActivity),
                        "shop_id=" + OrderCommonBen.getShopId(shouyeActivity),
                        "page=1", "channel=" + Encrypt.Channel, "app_id=APP_ID_PLACEHOLDER",
                        "time=" + TIME};
                String url = Encrypt.GetUrl(array, ustr);
                new DownloadTask().execute(url);
            }
        });
    }

    /**
     * 下拉刷新 上拉加载监听
     */
    private class MyListener implements PullToRefreshLayout.OnRefreshListener {

        /**
         * Requests page 1 again without the progress dialog; DownloadTask then replaces the rows
         * and, since reflash is true by now, ends the pull animation.
         */
        @Override
        public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
            // 下拉刷新操作
            pageNo = 1;
            long TIME = System.currentTimeMillis() / 1000;
            String[] array = {"type=2",
                    "take_id=" + OrderCommonBen.getUserId(shouyeActivity),
                    "shop_id=" + OrderCommonBen.getShopId(shouyeActivity),
                    "page=1", "channel=" + Encrypt.Channel,
                    "app_id=APP_ID_PLACEHOLDER", "time=" + TIME};
            String url = Encrypt.GetUrl(array, ustr);
            new DownloadTask().execute(url);
        }

        @Override
        public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

            // Requests pageNo, which already points past the last page loaded; if that page comes
            // back empty pageNo is unchanged, so the next pull-up asks for the same page again.
            long TIME = System.currentTimeMillis() / 1000;
            String[] array = {"type=2",
                    "take_id=" + OrderCommonBen.getUserId(shouyeActivity),
                    "shop_id=" + OrderCommonBen.getShopId(shouyeActivity),
                    "page=" + pageNo, "channel=" + Encrypt.Channel,
                    "app_id=APP_ID_PLACEHOLDER", "time=" + TIME};
            String url = Encrypt.GetUrl(array, ustr);
            new LoadMoreTask().execute(url);
        }
    }

    /**
     * Loads one page and replaces all rows with it; used for the first load, the retry button,
     * pull-down refresh and the broadcast.
     */
    private class DownloadTask extends AsyncTask<String, Void, List<Map<String, Object>>> {

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
        }

        @Override
        protected List<Map<String, Object>> doInBackground(String... params) {
            HttpClient client = new DefaultHttpClient();
            HttpGet get = new HttpGet(params[0]);
            // A null result marks failure: it stays null when the status is not 200 or the request
            // throws before a 200 is seen, and onPostExecute then shows the failure panel.
            List<Map<String, Object>> list = null;

            try {
                HttpResponse response = client.execute(get);
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    // Created as soon as the status is 200, so a reply whose code is not "20200"
                    // yields an empty list and shows the no-orders text rather than the failure
                    // panel; a JSONException partway through the loop returns the rows parsed
                    // before it.
                    list = new ArrayList<Map<String, Object>>();
                    String jsonData = EntityUtils.toString(response.getEntity(), "UTF-8");
                    JSONObject json = new JSONObject(jsonData);
                    if (json.getString("code").equals("20200")) {
                        JSONArray result = json.getJSONArray("result");
                        for (int i = 0; i < result.length(); i++) {
                            JSONObject jb = result.getJSONObject(i);
                            Map<String, Object> map = new HashMap<String, Object>();
                            // Each result item needs an address_info object with name, phone and
                            // address, plus order_number and take_time at its top level; a missing
                            // key throws JSONException and ends the loop.
                            JSONObject address_info = jb.getJSONObject("address_info");
                            map.put("order_number", jb.getString("order_number"));
                            map.put("take_time", jb.getString("take_time"));
                            map.put("name", address_info.getString("name"));
                            map.put("phone", address_info.getString("phone"));
                            map.put("address", address_info.getString("address"));
                            list.add(map);
                        }
                    } else {
                        System.out.println(jsonData + "返回码");
                    }
                }

            } catch (ClientProtocolException e1) {
                e1.printStackTrace();
            } catch (IOException e1) {
                e1.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return list;
        }

        @Override
        protected void onPostExecute(List<Map<String, Object>> result) {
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
                // setData hands over lists itself, and setAdapter is called again on each
                // successful load.
                adapter.setData(lists);
                mListView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                // Page 1 is now loaded, so a following load-more requests page 2.
                pageNo++;
                if (reflash) {
                    refresh_view.refreshFinish(0);
                }
            } else if (result.size() == 0) {
                lists.clear();
                adapter.setData(lists);
                mListView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                // none_order is shown only in this branch and hidden only on a non-empty result.
                none_order.setVisibility(View.VISIBLE);
                if (reflash) {
                    refresh_view.refreshFinish(0);
                }
            }
            // stopProgressDialog does nothing when no dialog exists, as on pull-down or broadcast
            // reloads.
            stopProgressDialog();
            reflash = true;

            super.onPostExecute(result);
        }

    }

    /**
     * Fetches the page in pageNo and appends it; its list is never null, so a failed request looks
     * the same as an empty page and only ends the load-more animation.
     */
    private class LoadMoreTask extends
            AsyncTask<String, Void, List<Map<String, Object>>> {
        @Override
        protected void onPreExecute() {

            super.onPreExecute();
        }

        @Override
        protected List<Map<String, Object>> doInBackground(String... params) {
            HttpClient client = new DefaultHttpClient();
            HttpGet get = new HttpGet(params[0]);
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

            try {
                HttpResponse response = client.execute(get);
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    String jsonData = EntityUtils.toString(response.getEntity(),
                            "UTF-8");
                    JSONObject json = new JSONObject(jsonData);
                    if (json.getString("code").equals("20200")) {
                        JSONArray result = json.getJSONArray("result");
                        for (int i = 0; i < result.length(); i++) {
                            JSONObject jb = result.getJSONObject(i);
                            Map<String, Object> map = new HashMap<String, Object>();
                            JSONObject address_info = jb
                                    .getJSONObject("address_info");
                            map.put("order_number", jb.getString("order_number"));
                            map.put("take_time", jb.getString("take_time"));
                            map.put("name", address_info.getString("name"));
                            map.put("phone", address_info.getString("phone"));
                            map.put("address", address_info.getString("address"));
                            list.add(map);
                        }
                    }

                }

            } catch (ClientProtocolException e1) {
                e1.printStackTrace();
            } catch (IOException e1) {
                e1.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return list;
        }

        @Override
        protected void onPostExecute(List<Map<String, Object>> result) {
            if (result.size() > 0) {

                // Appending to lists also changes the adapter's data, since DownloadTask gave
                // setData the same object.
                lists.addAll(result);
                adapter.setData(lists);
                adapter.notifyDataSetChanged();
                pageNo++;
                refresh_view.loadmoreFinish(0);
            }
            refresh_view.loadmoreFinish(0);
            super.onPostExecute(result);
        }

    }

    /**
     * Reuses the current dialog if one exists, otherwise builds one that touching outside it does
     * not close.
     */
    private void startProgressDialog() {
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
     * Binds each order map to a row of the order_list_adapter layout; it reads whatever list
     * setData last received, and getItem returns that row's map for the click handler.
     */
    public class OrderListAdapter extends BaseAdapter {
        private List<Map<String, Object>> mList = new ArrayList<Map<String, Object>>();
        private LayoutInflater mInflater;
        private Context mContext;

        public OrderListAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
            this.mContext = context;
        }

        public void setData(List<Map<String, Object>> data) {
            mList = data;
        }

        @Override
        public int getCount() {
            // Before any setData call mList is its own empty list, so the count is 0 until a load
            // succeeds.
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

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {

            orderViewHolder holder;
            // New rows keep their child views in an orderViewHolder tag, so recycled rows skip the
            // findViewById lookups.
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

            holder.order_number.setText("订单编号："
                    + mList.get(position).get("order_number").toString());

            // take_time holds seconds since the epoch as a decimal string, e.g. "1500000000"
            // becomes 1500000000000 ms before formatting in the device's time zone; a value that
            // is not an int throws NumberFormatException.
            SimpleDateFormat sd = new SimpleDateFormat("yyyy年MM月dd号 HH:mm");
            long time = Integer.parseInt(mList.get(position).get("take_time")
                    .toString());
            String date = sd.format(new Date(time * 1000));
            holder.order_time.setText("取衣时间：" + date);

            holder.order_people_name.setText("联系人："
                    + mList.get(position).get("name").toString());
            holder.order_phone.setText("电话："
                    + mList.get(position).get("phone").toString());
            holder.order_address.setText(mList.get(position).get("address")
                    .toString());
            // Set on every bind because a recycled row's button must dial the number at the row's
            // current position, not the one it was first built for.
            holder.phone_btn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialPhoneNumber(mList.get(position).get("phone").toString());
                }
            });

            return convertView;
        }
    }

    class orderViewHolder {
        TextView order_number;
        TextView order_time;
        TextView order_people_name;
        TextView order_phone;
        TextView order_address;
        ImageView phone_btn;

    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in but does not place the call; the
     * resolveActivity check skips startActivity when no app handles it, which would otherwise
     * throw ActivityNotFoundException.
     */
    private void dialPhoneNumber(String phoneNumber) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + phoneNumber));
        if (intent.resolveActivity(shouyeActivity.getPackageManager()) != null) {
            shouyeActivity.startActivity(intent);
        }
    }

    /**
     * Registered for action "initList" while the view is attached; on receipt it reloads from page
     * 1 through initViews, which starts a DownloadTask without showing the progress dialog.
     */
    private class MyBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("initList")) {
                pageNo = 1;
                initViews();
                // This redraws the current rows only; the new data arrives later in
                // DownloadTask.onPostExecute.
                adapter.notifyDataSetChanged();
            }
        }
    }
}
