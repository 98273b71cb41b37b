/*
 * Shows twelve month calendars for the current year or the previous year, and passes each calendar
 * a map of day to the server's "aqdegree" value. On create, two requests with type "YearKQZL" are
 * posted, one for this year and one for the year before. When this year's request succeeds, its
 * "list" is stored, handed to the adapter and attached to the grid; last year's list is only
 * stored. The segment switch then swaps the adapter's array and the year field between the two
 * lists, and the adapter rebuilds every month cell from the array and year it currently holds.
 */
package com.nordatia.hbj;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordatia.compoment.switcher.SegmentControl;
import com.nordatia.hbj.calendar.CalendarAdapter;
import com.nordatia.hbj.crash.Crash;
import com.nordatia.hbj.util.Utils;
import com.nordatia.hbj.util.Constants;

import java.util.Calendar;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 年空气质量
 */
public class YearKQZLActivity extends BaseActivity {
    /**
     * Holds 1 to 12, so months[position] turns a cell position into the month number given to
     * CalendarAdapter.
     */
    private int[] months;
    /**
     * Month labels are indexed by cell position 0 to 11, so R.array.month needs at least twelve
     * entries or getView throws.
     */
    private String[] months_cn;
    private LayoutInflater inflater;
    /**
     * Read by getView for every calendar, and changed by the switch so that the grid draws the
     * year whose data it shows.
     */
    private int year;
    private MyAdapter adapter;
    /**
     * data is this year's "list" and last_data is last year's; each stays null until its request
     * succeeds.
     */
    private JSONArray data, last_data;

    @SuppressLint("SimpleDateFormat")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_year_kqzl);
        Calendar mCalendar = Calendar.getInstance();
        mCalendar.setTimeInMillis(System.currentTimeMillis());
        // The listener works out both years from this string, so repeated switching cannot drift:
        // with 2024, index 0 sets 2023 and index 1 sets 2024 again.
        String year = String.valueOf(mCalendar.get(Calendar.YEAR));
        this.year = mCalendar.get(Calendar.YEAR);
        // 后退按钮
        TextView tv_back = (TextView) findViewById(R.id.tv_action1);
        tv_back.setText(R.string.back);
        TextView tv_tuli = (TextView) findViewById(R.id.tv_action2);
        tv_tuli.setText(R.string.tuli);
        // 图例
        tv_tuli.setVisibility(View.VISIBLE);
        adapter = new MyAdapter();
        tv_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                YearKQZLActivity.this.finish();
            }
        });
        tv_tuli.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // 显示隐藏图例
                ImageView iv = (ImageView) findViewById(R.id.iv_year_kqzl_tl);
                if (iv.isShown()) {
                    iv.setVisibility(View.GONE);
                } else {
                    iv.setVisibility(View.VISIBLE);
                }
            }
        });
        // 时间切换
        SegmentControl switcher = (SegmentControl) findViewById(R.id.switcher);
        switcher.setText(getResources().getString(R.string.last_year),
                getResources().getString(R.string.this_year));
        switcher.setVisibility(View.VISIBLE);
        // Index 1 is this year, which matches the data that getData loads first.
        switcher.setSelectedIndex(1);
        switcher.setOnSegmentControlClickListener(new SegmentControl.OnSegmentControlClickListener() {

            @Override
            public void onSegmentControlClick(int index) {

                switch (index) {
                    case 0: {
                        // 去年
                        if (last_data != null) {
                            YearKQZLActivity.this.year = Integer.valueOf(year) - 1;
                            adapter.setData(last_data);
                            adapter.notifyDataSetChanged();
                        }
                        break;
                    }
                    case 1: {
                        // 本年
                        if (data != null) {
                            YearKQZLActivity.this.year = Integer.valueOf(year);
                            adapter.setData(data);
                            adapter.notifyDataSetChanged();
                        }
                        break;
                    }
                }
            }
        });

        months = new int[12];
        for (int i = 1; i < 13; i++) {
            months[i - 1] = i;
        }
        months_cn = getResources().getStringArray(R.array.month);
        inflater = getLayoutInflater();
        // 屏幕宽度
        int screenWidth = Utils.getScreen(this, 1);
        GridView gv = (GridView) findViewById(R.id.gv_year_kqzl);
        // Widths of 720 or less switch the grid to two columns; on wider screens the column count
        // from the layout stays.
        if (screenWidth <= 720) {
            gv.setNumColumns(2);
        }
        // Both requests run at once and can finish in either order; the grid stays empty until
        // this year's response attaches the adapter.
        getData(gv, year);
        getLastData(String.valueOf(Integer.valueOf(year) - 1));
    }

    /**
     * 获取数据
     */
    private void getData(final GridView gv, String year) {
        // Shows progress when the request starts and dismisses it on failure, on success and on a
        // parse error alike.
        FinalHttp http = new FinalHttp();
        AjaxParams params = new AjaxParams();
        params.put("type", "YearKQZL");
        params.put("year", year);
        http.post(Constants.SERVER + "/zhhb/zhhbInterface/MapService.aspx", params,
                new AjaxCallBack<String>() {

                    @Override
                    public void onFailure(Throwable t, int errorNo,
                                          String strMsg) {
                        super.onFailure(t, errorNo, strMsg);
                        dialogDismiss();
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        showProgress();
                    }

                    @Override
                    public void onSuccess(String t) {
                        super.onSuccess(t);
                        try {
                            JSONObject jo = new JSONObject(t);
                            data = jo.getJSONArray("list");
                            adapter.setData(data);
                            // The grid gets its adapter only here; later switches reuse it through
                            // notifyDataSetChanged.
                            gv.setAdapter(adapter);
                            dialogDismiss();
                        } catch (JSONException e) {
                            Crash.postException(e);
                            dialogDismiss();
                        }
                    }
                });
    }

    /**
     * 获取去年的数据
     */
    private void getLastData(String year) {
        // Sends the same request but shows no progress, and on success only stores the list; it is
        // displayed only when the user picks last year.
        FinalHttp http = new FinalHttp();
        AjaxParams params = new AjaxParams();
        params.put("type", "YearKQZL");
        params.put("year", year);
        http.post(Constants.SERVER + "/zhhb/zhhbInterface/MapService.aspx", params,
                new AjaxCallBack<String>() {

                    @Override
                    public void onSuccess(String t) {
                        super.onSuccess(t);
                        try {
                            JSONObject jo = new JSONObject(t);
                            last_data = jo.getJSONArray("list");
                        } catch (JSONException e) {
                        }
                    }
                });
    }


    /**
     * Always presents twelve cells, one per month, and builds a fresh calendar grid for each cell
     * from the current data and year.
     */
    class MyAdapter extends BaseAdapter {
        private JSONArray data;

        public void setData(JSONArray data) {
            // Only swaps the reference, so the caller must then call notifyDataSetChanged or
            // setAdapter before the grid shows it.
            this.data = data;
        }

        @Override
        public int getCount() {
            // Fixed at 12 whatever the array length; a non-null array with fewer entries makes
            // getJSONObject(position) throw for the missing months.
            return 12;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @SuppressLint({"ViewHolder", "InflateParams"})
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is ignored, so every call inflates and fills a new cell.
            View view = inflater.inflate(R.layout.activity_year_kqzl_item, null);
            TextView tv = (TextView) view.findViewById(R.id.tv_month);
            tv.setText(months_cn[position]);
            GridView gv = (GridView) view.findViewById(R.id.gv_year_kqzl_item);
            try {
                JSONObject json = null;
                // With no data the map stays null, and CalendarAdapter receives null for that
                // month.
                if (data != null) {
                    json = new JSONObject();
                    // Each "Head" entry adds one key: {"day":"5","aqdegree":"2"} gives "5" → "2";
                    // a repeated day overwrites the earlier value.
                    JSONArray heads = data.getJSONObject(position).getJSONArray("Head");
                    for (int i = 0; i < heads.length(); i++) {
                        JSONObject jObject = heads.getJSONObject(i);
                        json.put(jObject.getString("day"), jObject.getString("aqdegree"));
                    }
                }
                // Calendar weeks start on Sunday, and the calendar uses the activity's year field
                // rather than anything in the data.
                CalendarAdapter calendarAdapter = new CalendarAdapter(YearKQZLActivity.this, getResources(), year, months[position], Calendar.SUNDAY, json);
                gv.setAdapter(calendarAdapter);
            } catch (JSONException e) {
                // On a parse error the cell is still returned with its month label, but its inner
                // grid has no adapter.
                Crash.postException(e);
            }
            return view;
        }
    }
}
