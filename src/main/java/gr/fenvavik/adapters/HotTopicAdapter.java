/*
 * Lists hot topics, each as a row with a title, a mention count and a small line chart of its
 * stats. getView inflates a row and configures its chart once. On every bind it fills in the text
 * and calls the private chart setData, which turns the topic's stats into one colored line and
 * hides the axes, labels, legend and grid. Counts and items come from the list handed to the
 * constructor, which the public setData refills in place.
 */
package gr.fenvavik.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import co.syvitro.views.SyvitroTextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import gr.fenvavik.R;
import gr.fenvavik.models.HotTopic;
import gr.fenvavik.models.HotTopicStats;

import java.util.ArrayList;
import java.util.List;

public class HotTopicAdapter extends ArrayAdapter<HotTopic> {

    private LayoutInflater         inflater;

    private List<HotTopic>         data;

    private Context                context;

    public HotTopicAdapter(final Context context, final List<HotTopic> data) {
        // No items go to the base adapter; data is the list that backs every count and lookup.
        super(context, 0);
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {

        View v;
        final HotTopic viewDto;
        final ViewHolder viewHolder;

        viewDto = data.get(position);
        if (convertView == null) {
            viewHolder = new ViewHolder();
            v = inflater.inflate(R.layout.item_hot_topic, null);
            viewHolder.chart = v.findViewById(R.id.chart_hot_topic);
            viewHolder.title = v.findViewById(R.id.txtv_hot_topic_title);
            viewHolder.info = v.findViewById(R.id.txtv_hot_topic_info);
            // Chart settings that do not depend on the topic are applied only when the row is
            // inflated, since a recycled row keeps its configured chart.
            setupChart(viewHolder.chart);
        } else {
            v = convertView;
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.title.setText(viewDto.getTitle());
        // The mention count comes first, followed by the localized mentions label, for example 42
        // and then that label.
        viewHolder.info.setText(viewDto.getMentions() + " " + context.getString(R.string.mentions));
        setData(viewHolder.chart, viewDto);
        v.setTag(viewHolder);
        return v;
    }

    @Override
    public HotTopic getItem(final int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(final int position) {
        // Row ids are the topic ids, so an id follows its topic rather than its position.
        return data.get(position).getHot_topic_id().intValue();
    }

    public List<HotTopic> getData() {
        return data;
    }

    public void setData(final ArrayList<HotTopic> data) {
        this.data.clear();
        this.data.addAll(data);
        notifyDataSetChanged();
    }

    private void setupChart(final LineChart chart) {
        // A blank no-data text keeps an empty chart from showing a message.
        chart.setNoDataText(" ");
        chart.setVerticalScrollBarEnabled(false);
        chart.setHorizontalScrollBarEnabled(true);
        final Description description = new Description();
        description.setText("");
        chart.setDescription(description);
        // Touch, drag, scaling and zoom are all turned off, so the chart only displays data inside
        // the row.
        chart.setTouchEnabled(false);
        chart.setDragEnabled(false);
        chart.setScaleEnabled(false);
        chart.setDrawGridBackground(false);
        chart.setBackgroundResource(android.R.color.transparent);
        chart.setPinchZoom(false);
        chart.setDoubleTapToZoomEnabled(false);
    }

    class ViewHolder {
        SyvitroTextView title;
        SyvitroTextView info;
        LineChart     chart;
    }

    private void setData(final LineChart chart, final HotTopic topic) {

        float i = 0;
        final ArrayList<Entry> values2 = new ArrayList<>();
        final ArrayList<Entry> values1 = new ArrayList<>();

        // Each stat becomes one point, with x counting up from 0 in stats order.
        for (final HotTopicStats stat : topic.getFullStats()) {
            values1.add(new Entry(i, 0));
            float value = stat.getCount().longValue();
            // A zero count is plotted as 0.5 instead. Example: counts 3, 0, 5 give the points (0,
            // 3), (1, 0.5) and (2, 5).
            if (value == 0) {
                value = 0.5f;
            }
            values2.add(new Entry(i, value, null));
            i++;
        }

        final LineDataSet set2 = new LineDataSet(values2, "DataSet 1");
        set2.setAxisDependency(YAxis.AxisDependency.LEFT);
        // The line color comes from the topic's color resource.
        set2.setColor(context.getResources().getColor(topic.getColorId()));
        set2.setDrawCircles(false);
        set2.setLineWidth(2f);
        set2.setFillAlpha(65);
        set2.setHighLightColor(0xffffff);

        // create a data object with the dataset
        final LineData data = new LineData();
        data.addDataSet(set2);
        data.setDrawValues(false);

        // Setting new data replaces the previous topic's line on a recycled chart.
        chart.setData(data);

        final Legend l = chart.getLegend();
        if (l != null) {
            l.setEnabled(false);
        }

        // Runs a 1250 ms animation on both axes at every bind, including when a recycled row
        // scrolls back into view.
        chart.animateXY(1250, 1250);

        final XAxis x = chart.getXAxis();
        // Fully transparent colors make the axis line and labels invisible while the axis itself
        // stays in place.
        x.setAxisLineColor(0x00000000);
        x.setTextColor(0x00000000);
        x.setPosition(XAxis.XAxisPosition.BOTTOM);
        x.setAvoidFirstLastClipping(true);
        x.setDrawGridLines(false);
        x.setSpaceMax(0);
        x.setDrawLabels(false);

        // Left y axis
        final YAxis yLeft = chart.getAxisLeft();
        yLeft.setAxisLineColor(0x00000000);
        yLeft.setTextColor(0x00000000);
        yLeft.setDrawGridLines(true);
        yLeft.setGridColor(0x00000000);
        // Both y axes start at zero, so a 0.5 point sits just above the bottom of the chart.
        yLeft.setStartAtZero(true);
        yLeft.setDrawLabels(false);

        // Right y axis
        final YAxis yRight = chart.getAxisRight();
        yRight.setAxisLineColor(0x00000000);
        yRight.setTextColor(0x00000000);
        yRight.setDrawGridLines(true);
        yRight.setGridColor(0x00000000);
        yRight.setStartAtZero(true);
        yRight.setDrawLabels(false);

    }

}
