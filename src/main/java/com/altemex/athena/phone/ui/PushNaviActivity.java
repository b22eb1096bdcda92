/*
 * Lists the points of interest carried by a PushMessage in the launching intent. Each row shows a
 * 1-based index, the address, the name and an integer distance from the last location recorded by
 * LocationMgr. Tapping a row builds a NavigationIntent from that last location to the chosen point
 * and sends it as a broadcast whose extras describe the route. LocationMgr's static info is shared
 * state read both when rows are drawn and when a row is tapped. The datas list is a single object
 * shared with the adapter and refilled in place from getIntent() on create and on every resume, so
 * an intent delivered through onNewIntent shows on the next resume.
 */
package com.altemex.athena.phone.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.altemex.athena.phone.R;
import com.altemex.athena.phone.push.bean.NavigationIntent;
import com.altemex.athena.phone.push.bean.PoiServerBean;
import com.altemex.athena.phone.push.bean.PushMessage;
import com.altemex.athena.phone.push.tool.LocationMgr;
import com.altemex.lib.utils.LogMgr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PushNaviActivity extends BaseActivity {
    private static final String TAG = "PushNaviActivity";

    /**
     * Action of every broadcast that startNavi sends.
     */
    public static final String AUTONAVI_STANDARD_BROADCAST_RECV = "AUTONAVI_STANDARD_BROADCAST_RECV";

    @Bind(R.id.tvPushResultTitle)
    TextView tvPushResultTitle;
    @Bind(R.id.lvPushDatasShow)
    ListView lvPushDatasShow;
    @Bind(R.id.imgBack)
    ImageView imgBack;
    private MyAdapter mMyAdapter;
    /**
     * Same list object the adapter holds. It is cleared and refilled rather than replaced, so the
     * adapter keeps seeing current contents.
     */
    private List<PoiServerBean> datas;
    private Context mContext;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_layout_push_navi);
        ButterKnife.bind(this);
        // Location updates run while this screen is started. They are stopped in onStop, started
        // again in onRestart, and stopped in onDestroy too, so stop() runs twice on a normal exit.
        LocationMgr.start(mContext);

        Intent intent = getIntent();
        // onResume loads from the same intent right after this, so on first launch the list is
        // filled twice; the clear() in initDatas keeps entries from doubling.
        initDatas(intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent lets the onResume that follows read the new PushMessage;
        // without it getIntent() would keep returning the original.
        setIntent(intent);
    }

    @Override protected void onStop() {
        super.onStop();
        LocationMgr.stop();
    }

    @Override protected void onRestart() {
        super.onRestart();
        LocationMgr.start(mContext);
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        LocationMgr.stop();
    }

    @Override protected void onResume() {
        Intent intent = getIntent();
        LogMgr.d(TAG, "onResume intent is " + intent);
        if (intent != null) {
            initDatas(intent);
            super.onResume();
        }
    }

    private void initDatas(Intent intent) {
        if (datas == null) {
            datas = new ArrayList<>();
        } else {
            datas.clear();
        }
        // Requires the intent to carry a PushMessage under this key whose info is a list of
        // PoiServerBean, since the result is dereferenced and cast without a check.
        PushMessage pushMessage =
                (PushMessage) intent.getSerializableExtra("com.altemex.athena.EXTRA_NAVI_DATAS");
        datas.addAll((ArrayList<PoiServerBean>) pushMessage.getInfo());
        LogMgr.d(TAG, "datas is size = " + datas.size());
        // Set on every load, each time replacing the previous listener.
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                LogMgr.d(TAG, "click back ");
                PushNaviActivity.this.finish();
            }
        });
        showPushNaviList();
    }

    private void showPushNaviList() {
        // The adapter is created once around the shared datas list; later loads reuse it.
        if (mMyAdapter == null) {
            mMyAdapter = new MyAdapter(datas, mContext);
        }
        // Setting the adapter again on each load makes the ListView rebuild its rows from the
        // refilled list.
        lvPushDatasShow.setAdapter(mMyAdapter);
        lvPushDatasShow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NavigationIntent navigationIntent = new NavigationIntent();
                // The start point is whatever location was last recorded; like getDistant, with no
                // location known yet none is set.
                if (LocationMgr.info != null) {
                    navigationIntent.setfLatitude(LocationMgr.info.getLatitude());
                    navigationIntent.setfLontitude(LocationMgr.info.getLongitude());
                    navigationIntent.setFromPoi(LocationMgr.info.getName());
                }
                // Coordinates are held as strings and parsed here; a value that is not a number
                // makes Double.valueOf throw NumberFormatException.
                navigationIntent.settLatitude(Double.valueOf(datas.get(position).getLat()));
                navigationIntent.settLontitude(Double.valueOf(datas.get(position).getLon()));
                navigationIntent.setToPoi(datas.get(position).getName());
                startNavi(navigationIntent);
            }
        });
    }

    /**
     * Route-preference names mapped to the integer sent as EXTRA_M. For example, a condition of
     * "ECAR_HIGHWAY_FIRST" sends 20, while a name absent from the map, null included, sends 1.
     */
    private static HashMap<String, Integer> conditionMap = new HashMap<>();
    static {
        conditionMap.put("TIME_FIRST", 0);
        conditionMap.put("ECAR_AVOID_TOLLS", 1);
        conditionMap.put("ECAR_DIS_FIRST", 2);
        conditionMap.put("ECAR_FEE_FIRST", 3);
        conditionMap.put("ECAR_AVOID_TRAFFIC_JAM", 4);
        conditionMap.put("ECAR_FEE_FIRST_AND_AVOID_TOLLS", 5);
        conditionMap.put("ECAR_FEE_FIRST_AND_AVOID_TRAFFIC_JAM", 6);
        conditionMap.put("ECAR_AVOID_TOLLS_AND_AVOID_TRAFFIC_JAM", 7);
        conditionMap.put("ECAR_FEE_FIRST_AND_AVOID_TOLLS_AND_AVOID_TRAFFIC_JAM", 8);
        conditionMap.put("ECAR_HIGHWAY_FIRST", 20);
        conditionMap.put("ECAR_HIGHWAY_FIRST_AND_AVOID_TRAFFIC_JAM", 24);
    }

    /*
   * 启动导航
   * */
    private void startNavi(NavigationIntent navigationIntent) {
        Intent mIntent = new Intent(AUTONAVI_STANDARD_BROADCAST_RECV);
        // Lets the broadcast also reach receivers in packages that are in the stopped state.
        mIntent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);

        mIntent.putExtra("KEY_TYPE", 10032);

        // The start extras come from the NavigationIntent, which the row tap fills only when a
        // location was known.
        mIntent.putExtra("EXTRA_SLAT", navigationIntent.getfLatitude());

        mIntent.putExtra("EXTRA_SLON", navigationIntent.getfLontitude());

        mIntent.putExtra("EXTRA_SNAME", navigationIntent.getFromPoi());
        mIntent.putExtra("EXTRA_DLAT", navigationIntent.gettLatitude());
        mIntent.putExtra("EXTRA_DLON", navigationIntent.gettLontitude());
        // The destination coordinates are sent twice, under the EXTRA_D keys and under ENTRY_LAT
        // and ENTRY_LON.
        mIntent.putExtra("ENTRY_LAT", navigationIntent.gettLatitude());
        mIntent.putExtra("ENTRY_LON", navigationIntent.gettLontitude());

        mIntent.putExtra("EXTRA_DNAME", navigationIntent.getToPoi());
        mIntent.putExtra("EXTRA_DEV", 0);

        if (conditionMap.containsKey(navigationIntent.getCondition())) {
            mIntent.putExtra("EXTRA_M", conditionMap.get(navigationIntent.getCondition()));
        } else {
            mIntent.putExtra("EXTRA_M", 1);
        }
        // Via-point extras are added only when a via-point name is set; otherwise the intent has
        // no EXTRA_FMID keys at all.
        if (!TextUtils.isEmpty(navigationIntent.getPathPointName())) {
            mIntent.putExtra("EXTRA_FMIDLAT", navigationIntent.getPathPointLatitude());
            mIntent.putExtra("EXTRA_FMIDLON", navigationIntent.getPathPointLontitude());
            mIntent.putExtra("EXTRA_FMIDNAME", navigationIntent.getPathPointName());
        }
        sendBroadcast(mIntent);
    }

    /**
     * Reads the activity's datas list by reference, so getCount follows that list's current size.
     */
    private class MyAdapter extends BaseAdapter {
        private Context context;
        private List<PoiServerBean> poiServerBeans;

        public MyAdapter(List<PoiServerBean> poiInfos, Context context) {
            this.context = context;
            setDatas(poiInfos);
        }

        private void setDatas(List<PoiServerBean> poiInfos) {
            this.poiServerBeans = poiInfos;
        }

        @Override
        public int getCount() {

            return poiServerBeans.size();
        }

        @Override
        public Object getItem(int position) {
            return poiServerBeans.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row id is simply the position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Inflates a row layout only when there is no view to recycle, and keeps its four text
            // views in a holder on the view's tag so reused rows skip findViewById.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView =
                        LayoutInflater.from(context).inflate(R.layout.poi_card_item_view, null);
                viewHolder.tvIndex = (TextView) convertView.findViewById(R.id.tvIndex);
                viewHolder.txtDetail = (TextView) convertView.findViewById(R.id.txtDetail);
                viewHolder.txtName = (TextView) convertView.findViewById(R.id.txtName);
                viewHolder.txtDistance = (TextView) convertView.findViewById(R.id.txtDistance);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Shown index is 1-based: position 0 displays "1".
            viewHolder.tvIndex.setText((position + 1) + "");
            PoiServerBean bean = poiServerBeans.get(position);
            viewHolder.txtDetail.setText(bean.getAddress());
            viewHolder.txtName.setText(bean.getName());
            // Shows the distance as an integer, or 0 when getDistant cannot compute one.
            viewHolder.txtDistance.setText(
                    getDistant(Double.valueOf(bean.getLat()), Double.valueOf(bean.getLon())) + "");
            return convertView;
        }

    }

    /**
     * Returns the value of LocationMgr.getDistance from the last recorded location to the given
     * point, truncated to int. It returns 0 when no location is recorded or when lat or lon is
     * zero or negative. For example, lat 31.2 and lon 121.5 with a known location give the
     * truncated distance, while lat -33.9 always gives 0.
     */
    public int getDistant(double lat, double lon) {
        if (!(lat <= 0) && !(lon <= 0) && LocationMgr.info != null) {
            return (int) LocationMgr.getDistance(LocationMgr.info.getLatitude(),
                    LocationMgr.info.getLongitude(),
                    lat, lon);
        }
        return 0;
    }

    /**
     * Holds the four text views of one list row, stored as that row's tag.
     */
    private class ViewHolder {
        public TextView tvIndex;
        public TextView txtDetail;
        public TextView txtName;
        public TextView txtDistance;
    }
}
