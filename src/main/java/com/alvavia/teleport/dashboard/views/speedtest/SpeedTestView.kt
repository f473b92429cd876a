/*
 * Shows a network speed test as a panel whose layout changes with the test state. setLifecycle
 * must run first: it builds the view model and registers the view as a lifecycle observer.
 * ON_START then subscribes to (previous, new) state pairs and to button states, and ON_STOP drops
 * those subscriptions. Each state swaps in one of five constraint sets cloned from
 * initialConstraint. While a test runs, samples go into a line chart; when it finishes, a
 * horizontal bar chart shows download and upload.
 */
package com.alvavia.teleport.dashboard.views.speedtest

import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.github.mikephil.charting.charts.HorizontalBarChart
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter
import com.github.mikephil.charting.formatter.ValueFormatter
import com.alvavia.teleport.R
import com.alvavia.teleport.application.App
import app.dashboard.speedtest.ChartInvalidator
import app.dashboard.speedtest.NetworkProvider
import app.dashboard.speedtest.SpeedTestButtonState
import app.dashboard.speedtest.SpeedTestManagerProvider
import app.dashboard.speedtest.SpeedTestViewModelFactory
import app.dashboard.speedtest.SpeedTestViewModelModule
import app.device.DisplayUtil
import app.di.component.ComponentApi
import app.di.module.LifecycleHolder
import app.di.module.LifecycleProvider
import app.mvi.state.UiEffect
import app.speedtest.SpeedTestState
import com.alvavia.teleport.dashboard.UiUtils
import dagger.internal.DoubleCheck
import dagger.internal.Preconditions
import io.reactivex.disposables.CompositeDisposable

class SpeedTestView : ConstraintLayout, LifecycleObserver {

    /**
     * Assigned only in setLifecycle; any read before that throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var vm: SpeedTestViewModel

    private val disposables = CompositeDisposable()
    /**
     * Last set applied by applyConstraintSet; null until the first state arrives, so that first
     * state always applies a set.
     */
    private var currentConstraintSet: ConstraintSet? = null

    /**
     * These getters call findViewById on every access rather than caching, so they return null
     * before inflation.
     */
    private val root get() = findViewById<ConstraintLayout>(R.id.root)
    private val primary_button get() = findViewById<Button>(R.id.primary_button)
    private val running_chart get() = findViewById<LineChart>(R.id.running_chart)
    private val summary_chart get() = findViewById<HorizontalBarChart>(R.id.summary_chart)
    private val ping_label get() = findViewById<TextView>(R.id.ping_label)
    private val center_label get() = findViewById<TextView>(R.id.center_label)
    private val progress_bar get() = findViewById<ProgressBar>(R.id.progress_bar)

    /**
     * Read once; when true, the sets below skip top_line, idle_background and error_title and
     * re-anchor some views instead.
     */
    private val isTv: Boolean by lazy {
        UiUtils.isDualPane(context)
    }

    /**
     * Clones root when first accessed, which is when the first state-specific set is built and
     * before any set has been applied. Every later lazy set clones this cached copy rather than
     * the already-changed root.
     */
    private val initialConstraint: ConstraintSet by lazy {

        ConstraintSet().apply {
            clone(root)
            UiUtils.showViews(this, R.id.primary_button)

            if (!isTv) {
                UiUtils.showViews(this, R.id.top_line)
            }
        }
    }

    /**
     * On dual-pane layouts the button is pinned to the parent's left edge and its right and end
     * margins are zeroed.
     */
    private val idleConstraint: ConstraintSet by lazy {
        ConstraintSet().apply {
            clone(initialConstraint)
            UiUtils.showViews(this, R.id.middle_line)

            if (!isTv) {
                UiUtils.showViews(this, R.id.idle_background)
            } else {
                connect(R.id.primary_button, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
                setMargin(R.id.primary_button, ConstraintSet.RIGHT, 0)
                setMargin(R.id.primary_button, ConstraintSet.END, 0)
            }
        }
    }

    /**
     * Unlike the error set on phones, this always centres center_label between top_line and
     * middle_line.
     */
    private val workingConstraint: ConstraintSet by lazy {
        ConstraintSet().apply {
            clone(initialConstraint)
            UiUtils.showViews(this, R.id.ping_label, R.id.center_label, R.id.middle_line, R.id.progress_bar)
            applyCenterLabel(this)
        }
    }

    private val runningConstraint: ConstraintSet by lazy {
        ConstraintSet().apply {
            clone(initialConstraint)
            UiUtils.showViews(this, R.id.ping_label, R.id.running_chart, R.id.middle_line, R.id.progress_bar)
        }
    }

    /**
     * Has no progress_bar, so the progress indicator disappears once results are shown.
     */
    private val summaryConstraint: ConstraintSet by lazy {
        ConstraintSet().apply {
            clone(initialConstraint)
            UiUtils.showViews(this, R.id.ping_label, R.id.summary_chart, R.id.middle_line)
        }
    }

    private val errorConstraint: ConstraintSet by lazy {
        ConstraintSet().apply {
            clone(initialConstraint)
            UiUtils.showViews(this, R.id.error_background, R.id.center_label)

            if (!isTv) {
                UiUtils.showViews(this, R.id.error_title)
            } else {
                applyCenterLabel(this)
            }
        }
    }

    private val labelBlackColor: Int by lazy {
        context.getColor(R.color.black_54)
    }

    private val downloadSummaryColor: Int by lazy {
        context.getColor(R.color.download_summary)
    }

    private val uploadSummaryColor: Int by lazy {
        context.getColor(R.color.upload_summary)
    }

    private val pingPattern: String by lazy {
        context.getString(R.string.ping_x_ms)
    }

    private val megabitsPattern: String by lazy {
        context.getString(R.string.x_mbps)
    }

    /**
     * Measured once in pixels; the dp value below is the same width converted for dp-based
     * arithmetic in the Done branch.
     */
    private val megabitsLabelWidthPx: Float by lazy {
        measureMegabitsLabelWidth()
    }

    private val megabitsLabelWidthDp: Float by lazy {
        DisplayUtil.pxToDp(megabitsLabelWidthPx)
    }

    private val megabitsFormatter: ValueFormatter by lazy {
        object : ValueFormatter() {
            override fun getFormattedValue(value: Float): String {
                return megabitsPattern.format(value)
            }
        }
    }

    /**
     * Index order matters: IndexAxisValueFormatter labels x=0 as upload and x=1 as download,
     * matching the BarEntry x values in the Done branch.
     */
    private val summaryBarLabels: Array<String> by lazy {
        arrayOf(
            context.getString(R.string.upload),
            context.getString(R.string.download)
        )
    }

    @JvmOverloads
    constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
    ) : super(context, attrs, defStyleAttr) {

        // Inflation must precede any access to the view getters above.
        View.inflate(context, R.layout.view_speed_test, this)

        // Reads vm at click time, so clicks before setLifecycle would throw.
        primary_button.setOnClickListener {
            vm.onPrimaryButtonClicked()
        }

        // The running chart is reduced to a bare curve: zero viewport offsets, no axes, legend,
        // description or touch.
        with(running_chart) {
            setViewPortOffsets(0f, 0f, 0f, 0f)
            description.isEnabled = false
            legend.isEnabled = false

            setTouchEnabled(false)
            isDragEnabled = false
            setScaleEnabled(false)
            setDrawGridBackground(false)

            xAxis.isEnabled = false
            axisLeft.isEnabled = false
            axisRight.isEnabled = false
        }

        with(summary_chart) {
            description.isEnabled = false
            legend.isEnabled = false

            isDragEnabled = false
            setScaleEnabled(false)
            setDrawGridBackground(false)
            setTouchEnabled(false)

            with(axisLeft) {
                setDrawGridLines(false)
                setDrawAxisLine(false)
                setDrawLabels(false)
                // Bars start at zero so their lengths are proportional to the speeds.
                axisMinimum = 0f
            }

            with(xAxis) {
                setDrawGridLines(false)
                setDrawAxisLine(false)
                position = XAxis.XAxisPosition.TOP
                textColor = Color.WHITE
                textSize = 10f
                // Granularity 1 keeps the axis to integer positions, so each bar gets exactly one
                // label and no fractional index is formatted.
                granularity = 1f
                setGranularityEnabled(true)
                valueFormatter = IndexAxisValueFormatter(summaryBarLabels)
            }

            axisRight.isEnabled = false
        }
    }

    private fun measureMegabitsLabelWidth(): Float {
        // 9999.9 stands in as the widest expected value. The text size of 10 dip matches the bar
        // chart's valueTextSize, so the measured width fits the drawn value labels.
        val text = megabitsPattern.format(9999.9f)
        val textView = TextView(App.getContext())

        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10f)

        val bounds = Rect()
        textView.paint.getTextBounds(text, 0, text.length, bounds)
        return bounds.width().toFloat()
    }

    /**
     * Returns the chart's existing LineData or attaches a new one. After running_chart.clear()
     * drops the data, the next sample starts a fresh LineData.
     */
    private fun getOrCreateRunningData(): LineData {
        var data = running_chart.data
        if (data == null) {
            data = LineData()
            running_chart.data = data
        }

        return data
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onStart() {
        // Both subscriptions go into one container so onStop can cancel them together.
        disposables.addAll(
            vm.stateChanges().subscribe(::onSpeedTestStateChange),
            vm.primaryButtonStates().subscribe(::updatePrimaryButton)
        )
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onStop() {
        // clear disposes the subscriptions but leaves the container usable, so a later ON_START
        // can add new ones.
        disposables.clear()
    }

    // vm is lateinit; this must run before any primary button click.
    fun setLifecycle(lifecycle: Lifecycle) {
        // Wires the view model from the app component and the given lifecycle
        val appComponent = App.getComponent()
        val lifecycleModule = LifecycleHolder(lifecycle)
        Preconditions.checkBuilderRequirement(lifecycleModule, LifecycleHolder::class.java)
        val speedTestModule = SpeedTestViewModelModule()
        Preconditions.checkBuilderRequirement(appComponent, ComponentApi::class.java)
        val lifecycleProvider = LifecycleProvider(lifecycleModule)
        val networkProvider = NetworkProvider(appComponent)
        val speedTestManagerProvider = SpeedTestManagerProvider(appComponent)
        // The provider wrapper is used for this single get and not kept.
        vm = DoubleCheck.provider(
            SpeedTestViewModelFactory(speedTestModule, lifecycleProvider, networkProvider, speedTestManagerProvider)
        ).get()
        // Added last: a lifecycle that has already started calls onStart at once, which reads vm.
        lifecycle.addObserver(this)
    }

    /**
     * states holds (previous, new), so branches can react to transitions as well as the current
     * state.
     */
    private fun onSpeedTestStateChange(states: Pair<SpeedTestState, SpeedTestState>) {
        val (old, new) = states

        // Any new state that is a UiEffect wipes the running curve before its branch below runs.
        if (new is UiEffect) {
            running_chart.clear()
        }

        when (new) {
            SpeedTestState.Idle -> {
                applyConstraintSet(idleConstraint)
            }
            SpeedTestState.Connecting, SpeedTestState.Pinging -> {
                applyConstraintSet(workingConstraint)
                ping_label.setText(R.string.testing_ping)
                center_label.apply {
                    // The colour is reset here because the Error branch leaves center_label in the
                    // error colour.
                    setTextColor(context.getColor(R.color.black_54))
                    setText(R.string.pinging)
                }
            }
            is SpeedTestState.Downloading -> {
                applyConstraintSet(runningConstraint)
                ping_label.setText(R.string.testing_download)

                // The label string is the key addEntry uses to find or create the matching line
                // data set.
                addEntry(new.download, "Download", R.color.download_chart)
            }
            is SpeedTestState.Uploading -> {
                // Only on entering Uploading from another state is the download curve removed, so
                // the upload curve starts from an empty chart.
                if (old !is SpeedTestState.Uploading) {
                    running_chart.clear()
                }

                applyConstraintSet(runningConstraint)
                ping_label.setText(R.string.testing_upload)

                addEntry(new.upload, "Upload", R.color.upload_chart)
            }
            is SpeedTestState.Done -> {
                applyConstraintSet(summaryConstraint)
                ping_label.text = pingPattern.format(new.ping)

                // Animate only when the previous state was not a UiEffect; otherwise the bars are
                // redrawn without animation.
                val animate = old !is UiEffect

                summary_chart.clear()

                val entries = mutableListOf<BarEntry>()
                // Download sits at x=1 and upload at x=0. setColors follows entry order, so
                // download gets downloadSummaryColor and upload gets uploadSummaryColor.
                entries.add(BarEntry(1f, new.download))
                entries.add(BarEntry(0f, new.upload))

                val dataSet = BarDataSet(entries, "")
                val colors = listOf(downloadSummaryColor, uploadSummaryColor)
                dataSet.setColors(*colors.toIntArray())
                dataSet.valueTextSize = 10f
                // Replaces the data set's value colours with a single colour, so both bar values
                // use labelBlackColor.
                dataSet.valueColors.clear()
                dataSet.valueColors.add(labelBlackColor)
                dataSet.valueFormatter = megabitsFormatter

                with(summary_chart) {
                    data = BarData(dataSet).apply {
                        // A bar width of 1 on an index spacing of 1 makes the two bars touch.
                        barWidth = 1f
                    }

                    // Screen width in dp minus 20 dp minus the value-label width. For example, a
                    // 360 dp screen with a 60 dp label gives 280 dp.
                    val barAreaWidth =
                        (DisplayUtil.pxToDp(App.getContext().resources.displayMetrics.widthPixels.toFloat()) - 20 - megabitsLabelWidthDp)

                    // The negative xOffset moves the category labels back across the bar area by
                    // barAreaWidth dp, while the right viewport offset reserves pixels for the
                    // value labels.
                    xAxis.xOffset = -barAreaWidth
                    setViewPortOffsets(0f, 0f, megabitsLabelWidthPx, 0f)
                }

                with(summary_chart) {
                    if (animate) {
                        // Either a 400 ms growth animation or an immediate redraw with the new
                        // data.
                        summary_chart.animateY(400)
                    } else {
                        summary_chart.notifyDataSetChanged()
                    }
                }

                // ChartInvalidator runs later from the view's message queue, after this handler
                // has returned.
                summary_chart.post(ChartInvalidator(summary_chart))
            }
            is SpeedTestState.Error -> {
                applyConstraintSet(errorConstraint)
                center_label.apply {
                    setTextColor(context.getColor(R.color.error_text))
                    text = context.getString(R.string.speed_test_error_description)
                }
            }
        }
    }

    /**
     * Finds the data set whose label matches case-insensitively. If none exists, it creates a
     * cubic filled set with a white line, a fill colour from colorId and no circles or values,
     * then appends the sample.
     */
    private fun addEntry(value: Float, label: String, colorId: Int) {
        val data = getOrCreateRunningData()

        var dataSetIndex = -1
        for (index in data.dataSets.indices) {
            if (label.equals(data.dataSets[index].label, ignoreCase = true)) {
                dataSetIndex = index
                break
            }
        }

        // An index of -1, meaning no match, yields null and triggers creation below.
        var set = if (dataSetIndex in 0 until data.dataSets.size) data.dataSets[dataSetIndex] else null

        if (set == null) {
            set = LineDataSet(null, label)
            set.mode = LineDataSet.Mode.CUBIC_BEZIER
            set.setDrawFilled(true)
            set.setDrawCircles(false)

            if (set.colors == null) {
                set.colors = mutableListOf()
            }

            set.colors?.clear()
            set.colors?.add(Color.WHITE)

            set.fillColor = context.getColor(colorId)
            set.fillAlpha = 255
            set.setDrawValues(false)

            data.addDataSet(set)
        }

        // x is the set's current entry count, so samples land at x = 0, 1, 2 and so on in arrival
        // order.
        val x = set.entryCount.toFloat()
        val entry = Entry(x, value)

        // Appends to data set 0. Entering Uploading clears the chart, so at each phase the data
        // holds just that phase's set.
        data.addEntry(entry, 0)

        data.notifyDataChanged()
        running_chart.notifyDataSetChanged()
        // Widening the visible range to x+1 keeps every sample so far on screen, so the curve
        // compresses instead of scrolling.
        running_chart.setVisibleXRangeMaximum(x + 1f)
    }

    private fun updatePrimaryButton(state: SpeedTestButtonState) {
        with(primary_button) {
            // A null labelRes clears the button text.
            text = state.labelRes?.let { context.getString(it) }
            setBackgroundResource(state.iconRes)
            isEnabled = state.isEnabled
            // A Working button stays fully opaque even when disabled; other disabled states are
            // dimmed to half alpha.
            alpha = if (state is SpeedTestButtonState.Working || state.isEnabled) 1.0f else 0.5f
        }

        // Progress is updated only in Working states; other states leave the bar's last value.
        if (state is SpeedTestButtonState.Working) {
            with(progress_bar) {
                progress = state.progress
            }
        }
    }

    /**
     * Each set is a single lazy instance, so re-entering the same state, such as repeated
     * Downloading samples, skips a redundant applyTo.
     */
    private fun applyConstraintSet(constraintSet: ConstraintSet) {
        if (constraintSet != currentConstraintSet) {
            constraintSet.applyTo(root)
            // Drops any ConstraintSet stored on root, so later layouts use the params that applyTo
            // just wrote.
            root.setConstraintSet(null)
            this.currentConstraintSet = constraintSet
        }
    }

    /**
     * Mutates the given set: zeroes center_label's top margin and anchors it between top_line's
     * bottom and middle_line's top, which centres it vertically between them.
     */
    fun applyCenterLabel(constraintSet: ConstraintSet) {
        with(constraintSet) {
            constraintSet.setMargin(R.id.center_label, ConstraintSet.TOP, 0)
            constraintSet.connect(R.id.center_label, ConstraintSet.TOP, R.id.top_line, ConstraintSet.BOTTOM)
            constraintSet.connect(R.id.center_label, ConstraintSet.BOTTOM, R.id.middle_line, ConstraintSet.TOP)
        }
    }
}
