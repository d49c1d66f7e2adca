/*
 * Shows a seven-day visit history. A request fetches the visit records for a week and pads them to
 * exactly seven entries. These feed a line chart of visited-store counts and two rows of date
 * labels, one in the chart header and one in a sticky bar. Selecting a point, either by tapping it
 * or by tapping a date label, stores its index in selectPos, disables the matching pair of labels
 * and swaps the list below to that day's stores. Picking a date in the calendar popup sets mDate
 * and reloads, a failed load shows a tappable retry layout, and a scroll listener shows the sticky
 * bar once the chart header has mostly scrolled away.
 */
package com.dalviren.you.ui.visit;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.google.volleylib.Request;
import com.google.volleylib.Response;
import com.google.volleylib.VolleyError;
import com.google.volleylib.toolbox.StringRequest;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.dalviren.you.R;
import com.dalviren.you.base.BaseActivity;
import com.dalviren.you.constants.HttpHelper;
import com.dalviren.you.constants.Variable;
import com.dalviren.you.model.BaseResponseData;
import com.dalviren.you.model.Store;
import com.dalviren.you.model.VisitRecord;
import com.dalviren.you.ui.client.SelectClientActivity;
import com.dalviren.you.util.JsonUtil;
import com.dalviren.you.util.NumFormatUtils;
import com.dalviren.you.util.ParseDataHandler;
import com.dalviren.you.util.ScreenUtil;
import com.dalviren.you.util.Utils;
import com.dalviren.you.widget.CalendarSelectPopWindow;
import com.dalviren.you.widget.StatusSwitchLayout;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 拜访记录
 */
public class VisitRecordActivity extends BaseActivity {

    /**
     * Date picked in the calendar popup, formatted yyyy-MM-dd and sent as visitTime; it stays null
     * until a date is picked, and whether it is empty decides how a retry selects its day.
     */
    private String mDate;

    /**
     * 拜访记录的曲线图
     */
    private LineChart vLineChart;
    /**
     * 图表中的日期
     */
    private TextView vDate0, vDate1, vDate2, vDate3, vDate4, vDate5, vDate6;
    /**
     * 悬浮条中的日期
     */
    private TextView vStickyDate0, vStickyDate1, vStickyDate2, vStickyDate3, vStickyDate4, vStickyDate5, vStickyDate6;

    /**
     * Always holds the chart header; it also holds the no-data header when the selected day has no
     * stores, followed by that day's store rows.
     */
    private ListView vListView;

    /**
     * 图表
     */
    private View vHeaderView;

    /**
     * 悬浮条View
     */
    private View vHeaderStickyView;

    /**
     * Placeholder header shown under the chart when the selected day has no stores; it carries the
     * visit-now button and is sized in initView to fill the space below the chart.
     */
    private View vHeaderView2;

    /**
     * Created on the first selection and then reused, with its store list swapped on each later
     * selection.
     */
    private VisitRecordAdapter mAdapter;

    /**
     * Seven records once loaded; index i matches chart x value i and the labels vDateI and
     * vStickyDateI.
     */
    private List<VisitRecord> visitRecordList;

    /**
     * 选择日期弹出框
     */
    private CalendarSelectPopWindow mPopWindow;

    /**
     * 打开日历控件
     */
    private View vCalendar;

    /**
     * 立即拜访
     */
    private View vVisitImmediately;

    /**
     * Switches between request, content and failure states; content is shown only when data
     * reaches setDataToView.
     */
    private StatusSwitchLayout vStatusSwitchLayout;

    /**
     * Formats the calendar pick for the visitTime parameter.
     */
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Formats today's date for comparison with a record's visit date, which decides whether the
     * visit-now button shows.
     */
    private SimpleDateFormat format2 = new SimpleDateFormat("MM-dd");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visit_record);
        initToolBar(R.string.visit_record, 0, R.color.white);
        // Views must be bound before setListener attaches to them, and the first request passes
        // true so the last of the seven days is selected.
        initView();
        setListener();
        getVisitRecordListRequest(true);
    }

    @Override
    protected void initView() {
        vStatusSwitchLayout = (StatusSwitchLayout) findViewById(R.id.status_layout);
        View vContent = findViewById(R.id.layout_content);
        vStatusSwitchLayout.setContentView(vContent);
        vListView = (ListView) findViewById(R.id.listView);
        vCalendar = findViewById(R.id.layout_show_calendar);

        vHeaderView = LayoutInflater.from(mContext).inflate(R.layout.header_visit_record, vListView, false);
        vDate0 = (TextView) vHeaderView.findViewById(R.id.tv_date0);
        vDate1 = (TextView) vHeaderView.findViewById(R.id.tv_date1);
        vDate2 = (TextView) vHeaderView.findViewById(R.id.tv_date2);
        vDate3 = (TextView) vHeaderView.findViewById(R.id.tv_date3);
        vDate4 = (TextView) vHeaderView.findViewById(R.id.tv_date4);
        vDate5 = (TextView) vHeaderView.findViewById(R.id.tv_date5);
        vDate6 = (TextView) vHeaderView.findViewById(R.id.tv_date6);

        vStickyDate0 = (TextView) findViewById(R.id.tv_sticky_date0);
        vStickyDate1 = (TextView) findViewById(R.id.tv_sticky_date1);
        vStickyDate2 = (TextView) findViewById(R.id.tv_sticky_date2);
        vStickyDate3 = (TextView) findViewById(R.id.tv_sticky_date3);
        vStickyDate4 = (TextView) findViewById(R.id.tv_sticky_date4);
        vStickyDate5 = (TextView) findViewById(R.id.tv_sticky_date5);
        vStickyDate6 = (TextView) findViewById(R.id.tv_sticky_date6);
        vHeaderStickyView = findViewById(R.id.header_sticky);

        vHeaderView2 = LayoutInflater.from(mContext).inflate(R.layout.header_visit_record_no_data, vListView, false);
        // Height left for the no-data header: Variable.HEIGHT minus 276 units scaled by
        // Variable.DESITY minus the status bar; with 1920, 3 and 72 that is 1920 - 828 - 72 = 1020
        // pixels.
        int height = (int) (Variable.HEIGHT - 276 * Variable.DESITY - ScreenUtil.getStatusBarHeight(mContext));
        vHeaderView2.findViewById(R.id.layout_content).getLayoutParams().height = height;
        vVisitImmediately = vHeaderView2.findViewById(R.id.tv_visit_immediately);
        // Only the chart header is added here; the no-data header is added and removed per
        // selection in changeListViewState.
        vListView.addHeaderView(vHeaderView);

        vLineChart = (LineChart) vHeaderView.findViewById(R.id.chart);
        Description desc = new Description();
        // A blank description keeps the chart from drawing description text.
        desc.setText("");
        vLineChart.setDescription(desc);

        // 不允许Y转大小变换
        vLineChart.setScaleYEnabled(false);
        vLineChart.setScaleXEnabled(false);
        vLineChart.setBorderColor(getResources().getColor(R.color.white));
        vLineChart.setDrawGridBackground(false);
        vLineChart.getLegend().setEnabled(false);
        vLineChart.setWillNotDraw(false);

        // X轴
        final XAxis mXAxis = vLineChart.getXAxis();
        mXAxis.setPosition(XAxis.XAxisPosition.BOTH_SIDED);
        mXAxis.setGridColor(ColorTemplate.PASTEL_COLORS[0]);
        mXAxis.setAxisLineColor(ColorTemplate.PASTEL_COLORS[0]);
        // This BOTTOM setting replaces the BOTH_SIDED one above, since the later call wins.
        mXAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        mXAxis.setDrawGridLines(false);
        // Half a unit of padding on each side of x 0..6 keeps the first and last of the seven
        // points off the chart edges.
        mXAxis.setAxisMinimum(-0.5f);
        mXAxis.setAxisMaximum(6.5f);
        // Day names come from the vDate TextViews rather than from axis labels.
        mXAxis.setDrawLabels(false);

        // Y轴
        final YAxis mLeftYAxis = vLineChart.getAxis(YAxis.AxisDependency.LEFT);
        final YAxis mRightYAxis = vLineChart.getAxis(YAxis.AxisDependency.RIGHT);
        mLeftYAxis.setEnabled(false);
        mRightYAxis.setEnabled(false);

        mLeftYAxis.setDrawLabels(false);
        mRightYAxis.setDrawLabels(false);

        // A zero minimum anchors the scale at zero, so the smallest daily count is not drawn at
        // the bottom edge as though it were nothing.
        mLeftYAxis.setAxisMinimum(0);
        mRightYAxis.setAxisMinimum(0);
    }

    @Override
    protected void setListener() {
        // Every selection path ends here, because highlightValue(x, dataSetIndex) notifies this
        // listener; the entry's x becomes the day index used for the labels and the list.
        vLineChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                selectPos = (int) e.getX();
                changeTextState(selectPos);
                changeListViewState(selectPos);
            }

            // Tapping the selected point again clears the highlight; re-highlighting selectPos
            // keeps one day selected, and because that notifies the listener, the labels and list
            // are refreshed for the same day.
            @Override
            public void onNothingSelected() {
                //不允许取消选中点
                vLineChart.highlightValue(selectPos, 0);
            }
        });

        vCalendar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mPopWindow != null) {
                    if (mPopWindow.isShowing()) {
                        mPopWindow.dismiss();
                    } else {
                        mPopWindow.showAsDropDown(v);
                    }
                } else {
                    // The popup is created lazily on the first tap; later taps toggle the same
                    // window between shown and dismissed.
                    mPopWindow = new CalendarSelectPopWindow(mContext, new CalendarSelectPopWindow.OnDateClickListener() {
                        @Override
                        public void onClick(CalendarSelectPopWindow window, CalendarDay date) {
                            window.dismiss();
                            // Only the picked date changes here; the reload passes false, so
                            // setDataToView highlights index 3 instead of 6.
                            mDate = format.format(date.getDate());
                            vStatusSwitchLayout.showRequestLayout();
                            getVisitRecordListRequest(false);
                        }

                        @Override
                        public void onAnimationStart() {
                            // The trigger is disabled while the popup animates, so a tap during
                            // the animation cannot toggle it.
                            vCalendar.setEnabled(false);
                        }

                        @Override
                        public void onAnimationEnd() {
                            vCalendar.setEnabled(true);
                        }
                    });
                    mPopWindow.setAnimationStyle(0);
                    mPopWindow.showAsDropDown(v);
                }
            }
        });


        // Each of the fourteen date labels only highlights its index and the selection listener
        // does the rest, so the top and sticky labels for the same day behave identically.
        vDate0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vLineChart.highlightValue(0, 0);
            }
        });

        vDate1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vLineChart.highlightValue(1, 0);
            }
        });

        vDate2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vLineChart.highlightValue(2, 0);
            }
        });

        vDate3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vLineChart.highlightValue(3, 0);
            }
        });

        vDate4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vLineChart.highlightValue(4, 0);
            }
        });

        vDate5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vLineChart.highlightValue(5, 0);
            }
        });

        vDate6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vLineChart.highlightValue(6, 0);
            }
        });

        vStickyDate0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vLineChart.highlightValue(0, 0);
            }
        });

        vStickyDate1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vLineChart.highlightValue(1, 0);
            }
        });

        vStickyDate2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vLineChart.highlightValue(2, 0);
            }
        });

        vStickyDate3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vLineChart.highlightValue(3, 0);
            }
        });

        vStickyDate4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vLineChart.highlightValue(4, 0);
            }
        });

        vStickyDate5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vLineChart.highlightValue(5, 0);
            }
        });

        vStickyDate6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vLineChart.highlightValue(6, 0);
            }
        });

        vVisitImmediately.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, SelectClientActivity.class);
                intent.putExtra("page_type", "1");
                startActivity(intent);
            }
        });

        vStatusSwitchLayout.getFailureLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vStatusSwitchLayout.showRequestLayout();
                // Retries in the same mode as before: the default (last-day) selection if no date
                // has ever been picked, the middle-day selection otherwise.
                getVisitRecordListRequest(TextUtils.isEmpty(mDate));
            }
        });

        vListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            // Header height is read lazily because it is zero until the header has been laid out.
            private int mHeaderHeight;
            // Last measured height and top of each row that has been the first visible one, keyed
            // by its list position, counting headers.
            private SparseArray recordSp = new SparseArray(0);
            private int mCurrentfirstVisibleItem = 0;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The first call that finds a laid-out header only stores its height; offsets are
                // tracked from the next call on.
                if (mHeaderHeight == 0) {
                    mHeaderHeight = vHeaderView.getHeight();
                } else {
                    mCurrentfirstVisibleItem = firstVisibleItem;
                    View firstView = view.getChildAt(0);
                    if (firstView != null) {
                        ItemRecod itemRecord = (ItemRecod) recordSp.get(firstVisibleItem);
                        if (itemRecord == null) {
                            itemRecord = new ItemRecod();
                        }
                        itemRecord.height = firstView.getHeight();
                        itemRecord.top = firstView.getTop();
                        // Storing a row again updates its height and top, since SparseArray.append
                        // falls back to put for a key that is not past the end.
                        recordSp.append(firstVisibleItem, itemRecord);
                        int h = getScrollY();
                        // The sticky bar shows once the offset reaches the header height less
                        // 52.33 scaled units; with a 600-pixel header and DESITY 3 that threshold
                        // is about 443 pixels.
                        if (h >= mHeaderHeight - 52.33f * Variable.DESITY) {
                            vHeaderStickyView.setVisibility(View.VISIBLE);
                        } else {
                            vHeaderStickyView.setVisibility(View.GONE);
                        }
                    }
                }
            }

            // Estimates the scroll offset as the summed heights of rows above the first visible
            // one plus how far that row's top sits above the list; rows never recorded count as
            // zero. A header recorded at 600 with row 1 first visible at top -50 gives 600 - (-50)
            // = 650.
            private int getScrollY() {
                int height = 0;
                for (int i = 0; i < mCurrentfirstVisibleItem; i++) {
                    ItemRecod itemRecod = (ItemRecod) recordSp.get(i);
                    if (itemRecod != null) {
                        height += itemRecod.height;
                    }
                }
                ItemRecod itemRecod = (ItemRecod) recordSp.get(mCurrentfirstVisibleItem);
                if (itemRecod == null) {
                    itemRecod = new ItemRecod();
                }
                return height - itemRecod.top;
            }

            class ItemRecod {
                int height = 0;
                int top = 0;
            }
        });
    }

    /**
     * Index of the selected day, 0 to 6, kept so onNothingSelected can restore the highlight.
     */
    private int selectPos;

    /**
     * Builds the single filled data set from visitRecordList, so that list must be assigned first.
     */
    public LineData getLineData() {
        LineDataSet dataSetA = new LineDataSet(getReceivableData(), "");
        dataSetA.setColor(getResources().getColor(R.color.main_color));
        dataSetA.setDrawHorizontalHighlightIndicator(false);
        // A 30-wide, fully transparent highlight line hides the vertical marker while the point
        // stays selectable.
        dataSetA.setHighlightLineWidth(30f);
        dataSetA.setHighLightColor(Color.parseColor("#00000000"));
        dataSetA.setLineWidth(1.5f);
        dataSetA.setDrawCircleHole(true);
        dataSetA.setDrawFilled(true);
        dataSetA.setFillDrawable(getResources().getDrawable(R.drawable.gradual_change_color));

        dataSetA.setCircleSize(3f);

        dataSetA.setCircleColor(getResources().getColor(R.color.main_color));
        dataSetA.setCircleColorHole(Color.WHITE);
        dataSetA.setValueTextSize(10f);
        dataSetA.setValueFormatter(new IValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex,
                                            ViewPortHandler viewPortHandler) {
                // Values print without decimals, so a count of 3.0 reads "3".
                DecimalFormat format = new DecimalFormat("###");
                return format.format(value);
            }
        });
        List<ILineDataSet> dataSets = new ArrayList<>();
        dataSets.add(dataSetA);
        return new LineData(dataSets);
    }

    /**
     * Produces one entry per day at x 0..6, with the parsed store count as y and the date string
     * as entry data; it reads seven records, which the padding in the request provides.
     */
    private List<Entry> getReceivableData() {
        List<Entry> chartData = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            String storeNum = visitRecordList.get(i).getVisitStoreNum();
            String date = visitRecordList.get(i).getVisitDate();
            chartData.add(new Entry(i, NumFormatUtils.stringToInt(storeNum), date));
        }
        return chartData;
    }

    private void setDataToView(List<VisitRecord> list, boolean isDefault) {
        vStatusSwitchLayout.showContentLayout();
        // Assigned before setData because getLineData reads visitRecordList.
        visitRecordList = list;
        vLineChart.setData(getLineData());
        vDate0.setText(list.get(0).getVisitDate());
        vDate1.setText(list.get(1).getVisitDate());
        vDate2.setText(list.get(2).getVisitDate());
        vDate3.setText(list.get(3).getVisitDate());
        vDate4.setText(list.get(4).getVisitDate());
        vDate5.setText(list.get(5).getVisitDate());
        vDate6.setText(list.get(6).getVisitDate());

        vStickyDate0.setText(list.get(0).getVisitDate());
        vStickyDate1.setText(list.get(1).getVisitDate());
        vStickyDate2.setText(list.get(2).getVisitDate());
        vStickyDate3.setText(list.get(3).getVisitDate());
        vStickyDate4.setText(list.get(4).getVisitDate());
        vStickyDate5.setText(list.get(5).getVisitDate());
        vStickyDate6.setText(list.get(6).getVisitDate());

        //默认选中时间
        if (isDefault) {
            // A default load selects the last of the seven days and a load after a calendar pick
            // selects the middle one; the highlight calls the selection listener, which fills in
            // the label states and the list.
            vLineChart.highlightValue(6, 0);
        } else {
            vLineChart.highlightValue(3, 0);
        }
    }

    private void changeListViewState(int pos) {

        List<Store> storeList = visitRecordList.get(pos).getStoreList();
        // removeHeaderView returns true each time it removes a copy, so the loop clears every copy
        // before at most one is added back.
        while (vListView.removeHeaderView(vHeaderView2)){
            //调用其方法，防止header重复添加
        }
        // A null or empty store list shows the no-data header above an empty adapter; getCount
        // treats null as zero rows.
        if (storeList == null || storeList.size() <= 0) {
            vListView.addHeaderView(vHeaderView2);
        }else {
            vListView.removeHeaderView(vHeaderView2);
        }
        // The visit-now button shows only when the record's date string equals today formatted
        // MM-dd; INVISIBLE keeps its space in the layout.
        if (TextUtils.equals(format2.format(Calendar.getInstance().getTime()), visitRecordList.get(pos).getVisitDate())) {
            vVisitImmediately.setVisibility(View.VISIBLE);
        } else {
            vVisitImmediately.setVisibility(View.INVISIBLE);
        }
        // The adapter is built once and given new lists afterwards, so the ListView keeps the same
        // adapter and headers across selections.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged(storeList);
        } else {
            mAdapter = new VisitRecordAdapter(storeList);
            vListView.setAdapter(mAdapter);
        }
    }

    /**
     * Re-enables all fourteen labels and then disables the pair for pos, so the disabled state
     * marks the selected day; a pos outside 0..6 leaves every label enabled.
     */
    private void changeTextState(int pos) {
        vDate0.setEnabled(true);
        vDate1.setEnabled(true);
        vDate2.setEnabled(true);
        vDate3.setEnabled(true);
        vDate4.setEnabled(true);
        vDate5.setEnabled(true);
        vDate6.setEnabled(true);
        vStickyDate0.setEnabled(true);
        vStickyDate1.setEnabled(true);
        vStickyDate2.setEnabled(true);
        vStickyDate3.setEnabled(true);
        vStickyDate4.setEnabled(true);
        vStickyDate5.setEnabled(true);
        vStickyDate6.setEnabled(true);

        switch (pos) {
            case 0:
                vDate0.setEnabled(false);
                vStickyDate0.setEnabled(false);
                break;
            case 1:
                vDate1.setEnabled(false);
                vStickyDate1.setEnabled(false);
                break;
            case 2:
                vDate2.setEnabled(false);
                vStickyDate2.setEnabled(false);
                break;
            case 3:
                vDate3.setEnabled(false);
                vStickyDate3.setEnabled(false);
                break;
            case 4:
                vDate4.setEnabled(false);
                vStickyDate4.setEnabled(false);
                break;
            case 5:
                vDate5.setEnabled(false);
                vStickyDate5.setEnabled(false);
                break;
            case 6:
                vDate6.setEnabled(false);
                vStickyDate6.setEnabled(false);
                break;
        }
    }

    /**
     * Posts visitTime to the record list endpoint and carries isDefault through to setDataToView,
     * where it picks which day is selected after loading.
     */
    private void getVisitRecordListRequest(final boolean isDefault) {
        String url = HttpHelper.HTTP_URL + "/inter/visitPlan/getVisitRecordList";

        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("visitTime", mDate);
        // visitTime is null on the first load, and what the server does with that decides which
        // week comes back.
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("response", response);
                // Parsing goes through ParseDataHandler: executeParseData builds the result and
                // onResult consumes it.
                ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<>(mHandler, response);
                parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                    @Override
                    public BaseResponseData executeParseData(String data) {
                        BaseResponseData result = JsonUtil.toObject(data, BaseResponseData.class);
                        // Only a success code gets the padded list as its response object; other
                        // results pass through unchanged so onResult can report them.
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(result.getCode())) {
                            List<VisitRecord> list = JsonUtil.parseVisitRecordList(data);
                            List<VisitRecord> visitRecords = new ArrayList<>();
                            // Pads or trims the list to exactly seven records: a missing index
                            // throws and is replaced by an empty VisitRecord. If five come back,
                            // indices 5 and 6 are empty; if eight come back, the eighth is
                            // dropped.
                            for (int i = 0; i < 7; i++) {
                                VisitRecord record;
                                try {
                                    record = list.get(i);
                                } catch (Exception e) {
                                    record = new VisitRecord();
                                }
                                visitRecords.add(record);
                            }
                            result.setResponseObject(visitRecords);
                        }
                        return result;
                    }

                    @Override
                    public void onResult(BaseResponseData t) {
                        // The code is checked again because executeParseData also returns
                        // non-success results.
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(t.getCode())) {
                            List<VisitRecord> list = (List<VisitRecord>) t.getResponseObject();
                            setDataToView(list, isDefault);
                        } else {
                            handlerException(t);
                            vStatusSwitchLayout.showFailureLayout();
                        }
                    }
                });
                parseDataHandler.start();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures show the failure layout, whose click listener retries the
                // request.
                showNetErrorInfo();
                vStatusSwitchLayout.showFailureLayout();
            }
        });
        request.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
        request.setParams(Utils.getParams(map));
        request.setTag(TAG);
        queue.add(request);
    }

    /**
     * Lists the selected day's stores, one row each with sign time, name and address; the list may
     * be null, which shows no rows.
     */
    private class VisitRecordAdapter extends BaseAdapter {

        private List<Store> list;

        private VisitRecordAdapter(List<Store> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list == null ? 0 : list.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The ListView subtracts its headers before calling the adapter, so position indexes
            // the store list directly.
            final Store store = list.get(position);
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_visit_record, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.vDate.setText(store.getSignTime());
            holder.vClientName.setText(store.getStoreName());
            holder.vClientAddress.setText(store.getStoreAddr());

            return convertView;
        }

        /**
         * Swaps in a new list and redraws; used for every selection after the first.
         */
        public void notifyDataSetChanged(List<Store> list) {
            this.list = list;
            this.notifyDataSetChanged();
        }

        /**
         * Holds a row's three TextViews so recycled rows skip findViewById.
         */
        class ViewHolder {

            private TextView vClientAddress;
            private TextView vClientName;
            private TextView vDate;

            public ViewHolder(View view) {
                vClientAddress = (TextView) view.findViewById(R.id.tv_client_address);
                vClientName = (TextView) view.findViewById(R.id.tv_client_name);
                vDate = (TextView) view.findViewById(R.id.tv_date);
            }
        }
    }
}
