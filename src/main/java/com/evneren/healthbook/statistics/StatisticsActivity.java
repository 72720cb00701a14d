/*
 * Shows one user's health statistics for a chosen period: a line chart of temperatures, two
 * scatter charts that place each medication entry and each symptom entry by date against a 0 to
 * 86400 time-of-day axis, a text tally of entries per medication, and up to two banner ads.
 * onCreate finds and configures every view first, then builds a StatisticsPresenter and calls
 * subscribe, and the presenter fills the screen through the View methods. Choosing a period chip
 * sets the presenter's filter, relabels the three charts and calls subscribe again to reload.
 * onDestroy releases the ads and unsubscribes the presenter.
 */
package com.evneren.healthbook.statistics;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.evneren.healthbook.AppUtils;
import com.evneren.healthbook.CustomDateTimeMarkerView;
import com.evneren.healthbook.R;
import com.evneren.healthbook.data.PersistentStorage;
import com.evneren.healthbook.data.RepositoryImpl;
import com.evneren.healthbook.utils.HourAxisValueFormatter;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.ScatterChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.ScatterData;
import com.github.mikephil.charting.data.ScatterDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.material.chip.ChipGroup;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;

public class StatisticsActivity extends AppCompatActivity implements StatisticsContract.View {

    public static final int REQUEST_SHOW_STATISTICS = 12;
    /**
     * Assigned near the end of onCreate, so any code that runs earlier in onCreate, such as the
     * chip setup, must not reach it.
     */
    private StatisticsContract.Presenter mPresenter;

    /**
     * Ad containers; they are looked up and made visible only inside setupAdView, and each is
     * hidden again if its own ad fails to load.
     */
    private RelativeLayout adViewLayout;
    private RelativeLayout adViewLayoutBottom;
    private AdView mAdView;
    private AdView mAdViewBottom;

    /**
     * User whose statistics are shown, read from the launching intent and handed to the presenter
     * through getAppUserId; it is -1 when the intent has no "current_user_id" extra.
     */
    private int mUserId;

    /**
     * Shows the date range the presenter reports through showPeriod, apart from the per-chart
     * period labels written by setPeriodInfo.
     */
    private TextView statPeriodTv;

    private LineChart tempOverallChart;
    private TextView tempOverallChartPeriodTv;

    private ScatterChart medChart;
    private TextView medChartPeriodTv;

    private TextView intakesTv;

    private ScatterChart symptomsChart;
    private TextView symptomsChartPeriodTv;

    private ChipGroup periodFilterChipGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_statistics);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        mUserId = getIntent().getIntExtra("current_user_id", -1);
        String userName = getIntent().getStringExtra("current_user_name");
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            // An absent or empty name leaves the toolbar without a subtitle.
            if (userName != null && !userName.isEmpty()) {
                actionBar.setSubtitle(userName);
            }
        }

        statPeriodTv = findViewById(R.id.stat_period_tv);

        periodFilterChipGroup = findViewById(R.id.period_filter_chip_group);
        // Runs before mPresenter exists and before the chart period labels are found, which is why
        // setupPeriodFilterChips checks the default chip before it attaches its listener.
        setupPeriodFilterChips();

        tempOverallChart = findViewById(R.id.temp_overall_chart);
        tempOverallChartPeriodTv = findViewById(R.id.temp_overall_chart_period_tv);
        setupTemperatureOverallChart();

        medChart = findViewById(R.id.meds_overall_chart);
        medChartPeriodTv = findViewById(R.id.med_chart_period_tv);
        setupMedsOverallChart();

        intakesTv = findViewById(R.id.intakes_tv);

        symptomsChart = findViewById(R.id.symptoms_overall_chart);
        symptomsChartPeriodTv = findViewById(R.id.symptoms_chart_period_tv);
        setupSymptomsOverallChart();

        setupAdView();

        RepositoryImpl repository = RepositoryImpl.getInstance(this);
        // The presenter is built and subscribed last, so every chart and text view it fills
        // through the View methods has already been found and configured.
        mPresenter = new StatisticsPresenter(repository, this);

        //the presenter loads the data
        mPresenter.subscribe();
    }

    private void setupPeriodFilterChips() {
        // Marks the 7-day chip as the default before any listener is attached, so this check calls
        // neither the presenter, which is still null, nor setPeriodInfo, whose labels are not yet
        // found.
        periodFilterChipGroup.check(R.id.days_7_chip);
        // An id with no case, such as one reported when the selection is cleared, keeps the
        // previous filter but still reloads.
        periodFilterChipGroup.setOnCheckedChangeListener((chipGroup, checkedId) -> {
            switch (checkedId) {
                case R.id.days_7_chip: {
                    mPresenter.setFiltering(PeriodFilterType.DAYS_7);
                    setPeriodInfo(getString(R.string.last_7_days));
                    break;
                }
                case R.id.days_30_chip: {
                    mPresenter.setFiltering(PeriodFilterType.DAYS_30);
                    setPeriodInfo(getString(R.string.thirty_days));
                    break;
                }
                case R.id.days_60_chip: {
                    mPresenter.setFiltering(PeriodFilterType.DAYS_60);
                    setPeriodInfo(getString(R.string.sixty_days));
                    break;
                }
                case R.id.days_90_chip: {
                    mPresenter.setFiltering(PeriodFilterType.DAYS_90);
                    setPeriodInfo(getString(R.string.ninety_days));
                    break;
                }
                case R.id.whole_time_chip: {
                    setPeriodInfo(getString(R.string.whole_time));
                    mPresenter.setFiltering(PeriodFilterType.WHOLE_TIME);
                    break;
                }
            }
            // subscribe is the reload path, called after setFiltering so that the new load uses
            // the period just chosen.
            mPresenter.subscribe();
        });
    }

    /**
     * Writes one label to all three chart headers so they always agree; the top statPeriodTv is
     * set separately by showPeriod.
     */
    private void setPeriodInfo(String period) {
        medChartPeriodTv.setText(period);
        tempOverallChartPeriodTv.setText(period);
        symptomsChartPeriodTv.setText(period);
    }

    /**
     * mAdView and mAdViewBottom stay null unless setupAdView decided to show them, hence the null
     * checks here and below.
     */
    @Override
    protected void onPause() {
        if (mAdView != null) {
            mAdView.pause();
        }
        if (mAdViewBottom != null) {
            mAdViewBottom.pause();
        }
        // Ads are paused before the superclass call, and onResume resumes them only after its
        // superclass call, the reverse order.
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
        }
        if (mAdViewBottom != null) {
            mAdViewBottom.resume();
        }
    }

    @Override
    public void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
        if (mAdViewBottom != null) {
            mAdViewBottom.destroy();
        }
        // Paired with the subscribe calls; checked for null because mPresenter is assigned only
        // near the end of onCreate.
        if (mPresenter != null) {
            mPresenter.unsubscribe();
        }
        super.onDestroy();
    }

    @Override
    public boolean isFahrenheit() {
        // Read from storage on each call rather than cached, so a changed unit setting takes
        // effect on the next load.
        return PersistentStorage.getInstance(this).getBooleanProperty("is_fahrenheit");
    }

    @Override
    public int getAppUserId() {
        return mUserId;
    }

    @Override
    public void showPeriod(LocalDate fromDate, LocalDate tillDate) {
        // A null tillDate leaves the till part empty.
        String tillPart = "";
        if (tillDate != null) {
            tillPart = tillDate.format(DateTimeFormatter.ofLocalizedDate(FormatStyle.SHORT));
        }
        // The range form is used only when fromDate is strictly before tillDate; a null fromDate,
        // or one on or after tillDate, shows the till date alone. Both dates use the default
        // locale's SHORT date style.
        String result = tillPart;
        if (fromDate != null && fromDate.isBefore(tillDate)) {
            result = fromDate.format(DateTimeFormatter.ofLocalizedDate(FormatStyle.SHORT)) + " - " + tillPart;
        }
        statPeriodTv.setText(result);
    }

    private void setupTemperatureOverallChart() {
        tempOverallChart.getDescription().setEnabled(false);
        //enable touch gestures
        tempOverallChart.setTouchEnabled(true);
        // A friction coefficient close to 1 lets a flung chart keep scrolling for a while after
        // the finger lifts.
        tempOverallChart.setDragDecelerationFrictionCoef(0.9f);
        //enable scaling and dragging
        tempOverallChart.setDragEnabled(true);
        tempOverallChart.setScaleEnabled(true);
        //no grid background
        tempOverallChart.setDrawGridBackground(false);
        tempOverallChart.setHighlightPerDragEnabled(true);

        // create a custom MarkerView (extend MarkerView) and specify the layout to use for it
        CustomDateTimeMarkerView mv = new CustomDateTimeMarkerView(this, R.layout.common_chart_marker, AppUtils.getTimeFormatter(DateFormat.is24HourFormat(getApplicationContext())));
        // set the marker to the chart
        tempOverallChart.setMarker(mv);
        Legend legend = tempOverallChart.getLegend();
        // Hidden because the chart holds a single data set with an empty label.
        legend.setEnabled(false);

        //format x-axis
        XAxis xAxis = tempOverallChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.TOP_INSIDE);
        xAxis.setDrawAxisLine(true);
        xAxis.setDrawGridLines(false);
        xAxis.setCenterAxisLabels(true);
        xAxis.setGranularity(1f); // minimum axis interval of 1
        xAxis.setValueFormatter(new ValueFormatter() {

            // One formatter per chart, used only by this axis, with the locale fixed when the
            // chart is set up.
            private final SimpleDateFormat mFormat = new SimpleDateFormat("dd MMM", Locale.getDefault());

            @Override
            public String getFormattedValue(float value) {
                // TimeUnit.DAYS.toDays returns its argument unchanged, so the x value is handed to
                // Date as epoch milliseconds; a float holds present-day timestamps of that size
                // only to about 2^17 ms, roughly two minutes, which is far finer than the
                // day-and-month label.
                long days = TimeUnit.DAYS.toDays((long) value);
                return mFormat.format(new Date(days));
            }
        });
        //format left y-axis
        YAxis leftAxis = tempOverallChart.getAxisLeft();
        //set enable tick-lines (grid-lines for the chart)
        leftAxis.setDrawGridLines(true);
        leftAxis.setGranularityEnabled(true);
        //disable right axis
        YAxis rightAxis = tempOverallChart.getAxisRight();
        rightAxis.setEnabled(false);
    }

    @Override
    public void setDataToTempOverallChart(List<Entry> tempentries) {
        // Empty label because the legend is off; each call builds a new LineData, replacing
        // whatever the chart showed for the previous period.
        LineDataSet tempSet = new LineDataSet(tempentries, "");
        tempSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        tempSet.setColor(ContextCompat.getColor(this, R.color.material_pink_500));
        tempSet.setLineWidth(2f);
        tempSet.setDrawCircles(true);
        tempSet.setCircleColor(ContextCompat.getColor(this, R.color.material_pink_500));
        tempSet.setCircleRadius(4f);
        tempSet.setDrawValues(false);
        tempSet.setDrawCircleHole(true);
        LineData data = new LineData(tempSet);
        tempOverallChart.setData(data);
        tempOverallChart.invalidate();
    }

    private void setupMedsOverallChart() {
        medChart.getDescription().setEnabled(false);

        //pinch zoom off: x and y axis scale separately
        medChart.setPinchZoom(false);
        //no grid background
        medChart.setDrawGridBackground(false);

        //X axis
        XAxis xAxis = medChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setGranularity(1f); // minimum axis interval of 1
        xAxis.setValueFormatter(new ValueFormatter() {

            private final SimpleDateFormat mFormat = new SimpleDateFormat("dd MMM", Locale.getDefault());

            @Override
            public String getFormattedValue(float value) {
                // Same pass-through as the temperature axis: the x value is read as epoch
                // milliseconds.
                long days = TimeUnit.DAYS.toDays((long) value);
                return mFormat.format(new Date(days));
            }
        });

        //left Y axis
        YAxis leftAxis = medChart.getAxisLeft();
        //enable axis line
        leftAxis.setDrawAxisLine(true);
        //set enable tick-lines (grid-lines for the chart)
        leftAxis.setDrawGridLines(true);
        // The y axis spans 0 to 86400, the number of seconds in one day, so a point's height is
        // its time of day; with 13 forced labels the 12 gaps are 86400 / 12 = 7200 s, one label
        // every two hours.
        leftAxis.setAxisMinimum(0f);
        leftAxis.setAxisMaximum(86400f);
        // Axis labels follow the device's 12/24-hour setting.
        leftAxis.setValueFormatter(new HourAxisValueFormatter(AppUtils.getTimeFormatter(DateFormat.is24HourFormat(getApplicationContext()))));
        leftAxis.setLabelCount(13, true);

        // Extra room under the plot for the legend, which wraps and sits below and outside the
        // chart.
        medChart.setExtraBottomOffset(20);

        //right axis
        YAxis rightAxis = medChart.getAxisRight();
        rightAxis.setEnabled(false);

        CustomDateTimeMarkerView mv = new CustomDateTimeMarkerView(this, R.layout.common_chart_marker, AppUtils.getTimeFormatter(DateFormat.is24HourFormat(getApplicationContext())));
        medChart.setMarker(mv);

        //legend
        Legend legend = medChart.getLegend();
        // The legend lists one entry per medication data set and wraps onto new lines when they do
        // not fit in one row.
        legend.setTextSize(14f);
        legend.setWordWrapEnabled(true);
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
        legend.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        legend.setDrawInside(false);
        legend.setFormSize(10f);
        legend.setFormToTextSpace(4f);
        legend.setXEntrySpace(20f);
    }

    @Override
    public void setDataToMedChart(Map<String, List<Entry>> medEntries) {
        ScatterChart.ScatterShape[] shapes = new ScatterChart.ScatterShape[]{
                ScatterChart.ScatterShape.CIRCLE,
                ScatterChart.ScatterShape.TRIANGLE,
                ScatterChart.ScatterShape.SQUARE,
        };

        // Data from an earlier load is cleared first, and the chart then gets a fresh empty
        // ScatterData, so data sets from a previous period never carry over.
        if (medChart.getScatterData() != null) {
            //clear
            medChart.clear();
            medChart.invalidate();
        }
        ScatterData meds = new ScatterData();
        medChart.setData(meds);
        // Shape and colour are drawn independently and without a seed for each data set, so two
        // medications can look alike and one medication's look can change on every reload; 3
        // shapes times 21 colours give 63 combinations.
        Random rnd = new Random();
        Random rndForColor = new Random();

        int[] colors = new int[]{
                ContextCompat.getColor(this, R.color.material_amber_700),
                ContextCompat.getColor(this, R.color.brown_primary),
                ContextCompat.getColor(this, R.color.custom_greeny),
                ContextCompat.getColor(this, R.color.cyan_accent),
                ContextCompat.getColor(this, R.color.deep_orange_dark),
                ContextCompat.getColor(this, R.color.deep_purple_accent_200),
                ContextCompat.getColor(this, R.color.green_accent),
                ContextCompat.getColor(this, R.color.indigo_primary),
                ContextCompat.getColor(this, R.color.material_blue_500),
                ContextCompat.getColor(this, R.color.material_pink_500),
                ContextCompat.getColor(this, R.color.material_purple_500),
                ContextCompat.getColor(this, R.color.material_teal_500),
                ContextCompat.getColor(this, R.color.teal_200_dark),
                ContextCompat.getColor(this, R.color.yellow_accent_200),
                ContextCompat.getColor(this, R.color.purple_dark),
                ContextCompat.getColor(this, R.color.material_blue_700),
                ContextCompat.getColor(this, R.color.material_pink_700),
                ContextCompat.getColor(this, R.color.material_teal_700),
                ContextCompat.getColor(this, R.color.green_A700),
                ContextCompat.getColor(this, R.color.blue_accent_400),
                ContextCompat.getColor(this, R.color.red_500),
        };

        // One data set per map entry, labelled with the medication name so it appears in the
        // legend, and added to the ScatterData the chart received above.
        medEntries.forEach(
                (medName, entries) -> {
                    ScatterDataSet medDataSet = new ScatterDataSet(entries, medName);
                    medDataSet.setScatterShape(shapes[rnd.nextInt(shapes.length)]);
                    medDataSet.setScatterShapeSize(25f);
                    medDataSet.setColor(colors[rndForColor.nextInt(colors.length)]);
                    medDataSet.setDrawValues(false);
                    medChart.getScatterData().addDataSet(medDataSet);
                }
        );

        //notify chart data has changed
        medChart.getScatterData().notifyDataChanged();
        // The data first recomputes its bounds, then the chart recomputes its axes and legend from
        // them; both steps are needed because the data sets were added after setData.
        medChart.notifyDataSetChanged();
        medChart.invalidate();
    }

    @Override
    public void showMedIntakes(Map<String, List<Entry>> medEntries) {
        StringBuilder sb = new StringBuilder();
        // Each entry becomes "name - count    ", the count being the size of its entry list; for
        // example, A with 3 entries and B with 1 gives "A - 3    B - 1    ", trailing spaces
        // included.
        medEntries.forEach((medName, data) -> sb.append(medName).append(" - ").append(data.size()).append("    "));
        // An empty map leaves the builder empty, so the no-data text is shown instead.
        if (sb.length() == 0) {
            sb.append(getString(R.string.no_data));
        }
        intakesTv.setText(sb.toString());
    }

    /**
     * Same setup as the medication chart: dates along the bottom, and 0 to 86400 seconds of the
     * day up the left with a label every two hours.
     */
    private void setupSymptomsOverallChart() {
        symptomsChart.getDescription().setEnabled(false);

        //pinch zoom off: x and y axis scale separately
        symptomsChart.setPinchZoom(false);
        //no grid background
        symptomsChart.setDrawGridBackground(false);

        //X axis
        XAxis xAxis = symptomsChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setGranularity(1f); // minimum axis interval of 1
        xAxis.setValueFormatter(new ValueFormatter() {

            private final SimpleDateFormat mFormat = new SimpleDateFormat("dd MMM", Locale.getDefault());

            @Override
            public String getFormattedValue(float value) {
                long days = TimeUnit.DAYS.toDays((long) value);
                return mFormat.format(new Date(days));
            }
        });

        //left Y axis
        YAxis leftAxis = symptomsChart.getAxisLeft();
        //enable axis line
        leftAxis.setDrawAxisLine(true);
        //set enable tick-lines (grid-lines for the chart)
        leftAxis.setDrawGridLines(true);
        leftAxis.setAxisMinimum(0f);
        leftAxis.setAxisMaximum(86400f);
        leftAxis.setValueFormatter(new HourAxisValueFormatter(AppUtils.getTimeFormatter(DateFormat.is24HourFormat(getApplicationContext()))));
        leftAxis.setLabelCount(13, true);

        symptomsChart.setExtraBottomOffset(20);

        //right axis
        YAxis rightAxis = symptomsChart.getAxisRight();
        rightAxis.setEnabled(false);

        CustomDateTimeMarkerView mv = new CustomDateTimeMarkerView(this, R.layout.common_chart_marker, AppUtils.getTimeFormatter(DateFormat.is24HourFormat(getApplicationContext())));
        symptomsChart.setMarker(mv);

        //legend
        Legend legend = symptomsChart.getLegend();
        legend.setTextSize(14f);
        legend.setWordWrapEnabled(true);
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
        legend.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        legend.setDrawInside(false);
        legend.setFormSize(10f);
        legend.setFormToTextSpace(4f);
        legend.setXEntrySpace(20f);
    }

    @Override
    public void setDataToSymptomsChart(Map<String, List<Entry>> symptomsEntries) {
        ScatterChart.ScatterShape[] shapes = new ScatterChart.ScatterShape[]{
                ScatterChart.ScatterShape.CIRCLE,
                ScatterChart.ScatterShape.TRIANGLE,
                ScatterChart.ScatterShape.SQUARE,
        };

        // Same rebuild as setDataToMedChart, with random shape and colour per symptom, except that
        // points are drawn at size 30 rather than 25.
        if (symptomsChart.getScatterData() != null) {
            symptomsChart.clear();
            symptomsChart.invalidate();
        }
        ScatterData symptomsData = new ScatterData();
        symptomsChart.setData(symptomsData);
        Random rnd = new Random();
        Random rndForColor = new Random();

        int[] colors = new int[]{
                ContextCompat.getColor(this, R.color.material_amber_700),
                ContextCompat.getColor(this, R.color.brown_primary),
                ContextCompat.getColor(this, R.color.custom_greeny),
                ContextCompat.getColor(this, R.color.cyan_accent),
                ContextCompat.getColor(this, R.color.deep_orange_dark),
                ContextCompat.getColor(this, R.color.deep_purple_accent_200),
                ContextCompat.getColor(this, R.color.green_accent),
                ContextCompat.getColor(this, R.color.indigo_primary),
                ContextCompat.getColor(this, R.color.material_blue_500),
                ContextCompat.getColor(this, R.color.material_pink_500),
                ContextCompat.getColor(this, R.color.material_purple_500),
                ContextCompat.getColor(this, R.color.material_teal_500),
                ContextCompat.getColor(this, R.color.teal_200_dark),
                ContextCompat.getColor(this, R.color.yellow_accent_200),
                ContextCompat.getColor(this, R.color.purple_dark),
                ContextCompat.getColor(this, R.color.material_blue_700),
                ContextCompat.getColor(this, R.color.material_pink_700),
                ContextCompat.getColor(this, R.color.material_teal_700),
                ContextCompat.getColor(this, R.color.green_A700),
                ContextCompat.getColor(this, R.color.blue_accent_400),
                ContextCompat.getColor(this, R.color.red_500),
        };

        symptomsEntries.forEach(
                (symptomName, entries) -> {
                    ScatterDataSet symptomsDataSet = new ScatterDataSet(entries, symptomName);
                    symptomsDataSet.setScatterShape(shapes[rnd.nextInt(shapes.length)]);
                    symptomsDataSet.setScatterShapeSize(30f);
                    symptomsDataSet.setColor(colors[rndForColor.nextInt(colors.length)]);
                    symptomsDataSet.setDrawValues(false);
                    symptomsChart.getScatterData().addDataSet(symptomsDataSet);
                }
        );

        //notify chart data has changed
        symptomsChart.getScatterData().notifyDataChanged();
        symptomsChart.notifyDataSetChanged();
        symptomsChart.invalidate();
    }

    private void setupAdView() {
        PersistentStorage persistentStorage = PersistentStorage.getInstance(this);
        int useCount = persistentStorage.getIntProperty("use_count");
        boolean isPro = persistentStorage.getBooleanProperty("is_pro");
        // Ads appear only for non-pro users once the stored use count is at least 2; otherwise
        // both AdView fields stay null, which the lifecycle methods check.
        if (!isPro && useCount > 1) {
            Bundle extras = new Bundle();
            ConsentStatus consentStatus = ConsentInformation.getInstance(getApplicationContext()).getConsentStatus();
            // Under non-personalized consent the "npa" extra set to "1" asks AdMob for
            // non-personalized ads; the same extras bundle goes with both requests.
            if (consentStatus.equals(ConsentStatus.NON_PERSONALIZED)) {
                extras.putString("npa", "1");
            }

            //first
            adViewLayout = findViewById(R.id.adView_statistics_banner_one);
            // The container is shown before loading and hidden again in onAdFailedToLoad, so a
            // failed ad leaves no empty space.
            adViewLayout.setVisibility(android.view.View.VISIBLE);
            String banner_id_stat = this.getResources().getString(R.string.statistics_banner_one_id);
            mAdView = new AdView(this);
            // MEDIUM_RECTANGLE is the standard 300x250 dp ad size.
            mAdView.setAdSize(AdSize.MEDIUM_RECTANGLE);
            mAdView.setAdUnitId(banner_id_stat);
            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // The AdView is attached only once an ad has loaded; clearing the container
                    // first keeps a later onAdLoaded from adding the same view again, which
                    // Android rejects for a view that already has a parent.
                    if (adViewLayout.getChildCount() > 0) {
                        adViewLayout.removeAllViews();
                    }
                    adViewLayout.addView(mAdView);
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    adViewLayout.setVisibility(android.view.View.GONE);
                }
            });
            AdRequest adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
            mAdView.loadAd(adRequest);

            //second
            adViewLayoutBottom = findViewById(R.id.adView_statistics_banner_two);
            // Second banner, set up the same way with its own ad unit id and container.
            adViewLayoutBottom.setVisibility(android.view.View.VISIBLE);
            String banner_tow_id = this.getResources().getString(R.string.statistics_banner_two_id);
            mAdViewBottom = new AdView(this);
            mAdViewBottom.setAdSize(AdSize.MEDIUM_RECTANGLE);
            mAdViewBottom.setAdUnitId(banner_tow_id);
            mAdViewBottom.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    if (adViewLayoutBottom.getChildCount() > 0) {
                        adViewLayoutBottom.removeAllViews();
                    }
                    adViewLayoutBottom.addView(mAdViewBottom);
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    adViewLayoutBottom.setVisibility(android.view.View.GONE);
                }
            });
            AdRequest adRequestBottom = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
            mAdViewBottom.loadAd(adRequestBottom);
        }
    }
}
