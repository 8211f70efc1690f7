/*
 * Lays out one small curve per CPU core, two per row, each with a load percentage, the core's
 * current frequency and its maximum. bind rebuilds the rows and fills four parallel lists in core
 * order, so list index i always belongs to core i. The listener registered with the core manager
 * then updates those same entries by index on every frequency callback, and unbind takes the
 * listener off.
 */
package com.caldazo.avengers.presenter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldazo.avengers.BaseApplication;
import com.caldazo.avengers.helper.ChartHelper;
import com.caldazo.avengers.helper.FormatUtils;
import com.caldazo.avengers.manager.CpuManager;
import com.caldazo.avengers.model.MarvelModel;
import com.caldazo.avengers.view.MathCurveView;
import com.caldazo.resource.R;
import com.caldazo.walkr.util.DimenUtils;

import java.util.ArrayList;
import java.util.List;

public class CpuFreqPresenter extends BasePresenter {

    private CpuManager cpuManager;
    /**
     * The four lists stay the same length, one entry per core, because each core adds to all four
     * in the same step.
     */
    private List<MathCurveView> curves = new ArrayList<>();
    private List<TextView> percentViews = new ArrayList<>();
    private List<TextView> minViews = new ArrayList<>();
    private List<TextView> maxViews = new ArrayList<>();

    @Override
    protected void unbind() {
        // Relies on bind having run first, because cpuManager is only assigned there.
        cpuManager.removeListener(listener);
    }

    @Override
    protected void bind(MarvelModel item) {
        cpuManager = BaseApplication.getInstance().getCoreManager();
        LinearLayout linearLayout = (LinearLayout) holder.find(R.id.freq_container).getView();
        // Rows are rebuilt from scratch on every bind.
        linearLayout.removeAllViews();
        curves.clear();
        percentViews.clear();
        minViews.clear();
        maxViews.clear();

        // Each row shows two cores, left and right
        for (int i = 0; i < item.cpuInfo.freqs.size(); i += 2) {
            View view = DimenUtils.inflate(rootView.getContext(), R.layout.card_cpu_freq_item);
            MathCurveView leftCurve = (MathCurveView) view.findViewById(R.id.curve_left);
            MathCurveView rightCurve = (MathCurveView) view.findViewById(R.id.curve_right);
            linearLayout.addView(view);

            // The maximum comes from CpuManager per core index, so cores with different ceilings
            // each get their own scale.
            int leftMaxFreq = CpuManager.getMaxFreq(i);
            int leftCurrentFreq = item.cpuInfo.freqs.get(i);
            // Integer percent, capped at 100: a current 1200000 against a max 1800000 gives
            // 120000000 / 1800000 = 66.
            int leftPercent = Math.min(leftCurrentFreq * 100 / leftMaxFreq, 100);
            leftCurve.setValue(leftCurrentFreq);
            leftCurve.setMaxValue(leftMaxFreq);
            leftCurve.setMaxX(50);
            curves.add(leftCurve);
            TextView percentLeft = (TextView) view.findViewById(R.id.cpu_percent_left);
            percentLeft.setText(String.valueOf(leftPercent) + "%");
            percentViews.add(percentLeft);
            TextView minLeft = (TextView) view.findViewById(R.id.cpu_min_left);
            TextView maxLeft = (TextView) view.findViewById(R.id.cpu_max_left);
            // The view named cpu_min is given the core's current frequency, and cpu_max is given
            // its maximum.
            minLeft.setText(FormatUtils.formatFrequency(leftCurrentFreq));
            maxLeft.setText(FormatUtils.formatFrequency(leftMaxFreq));
            minViews.add(minLeft);
            maxViews.add(maxLeft);

            int rightIndex = i + 1;
            if (rightIndex < item.cpuInfo.freqs.size()) {
                int rightMaxFreq = CpuManager.getMaxFreq(rightIndex);
                int rightCurrentFreq = item.cpuInfo.freqs.get(rightIndex);
                int rightPercent = Math.min(rightCurrentFreq * 100 / rightMaxFreq, 100);
                rightCurve.setValue(rightCurrentFreq);
                rightCurve.setMaxValue(rightMaxFreq);
                rightCurve.setMaxX(50);
                curves.add(rightCurve);
                TextView percentRight = (TextView) view.findViewById(R.id.cpu_percent_right);
                percentRight.setText(String.valueOf(rightPercent) + "%");
                percentViews.add(percentRight);
                TextView minRight = (TextView) view.findViewById(R.id.cpu_min_right);
                TextView maxRight = (TextView) view.findViewById(R.id.cpu_max_right);
                minRight.setText(FormatUtils.formatFrequency(rightCurrentFreq));
                maxRight.setText(FormatUtils.formatFrequency(rightMaxFreq));
                minViews.add(minRight);
                maxViews.add(maxRight);
            } else {
                // INVISIBLE rather than GONE keeps the empty half's space, so the left curve keeps
                // its width; nothing is added to the lists for this half.
                rightCurve.setVisibility(View.INVISIBLE);
            }
        }

        ChartHelper chartHelper = new ChartHelper(holder);
        chartHelper.setIconResource(R.drawable.curve_cpu_freq);
        chartHelper.setTitleResource(R.string.cpu_freq_curve_title);
        // Only the header icon and title are set, and the summary block is hidden for this card.
        holder.find(R.id.summary_container).visibility(View.GONE);

        // Added after the lists are filled, so the first callback finds every row in place.
        cpuManager.addListener(listener);
    }

    private CpuManager.CpuListener listener = new CpuManager.CpuListener() {
        @Override
        public void onTemperature(int temp, boolean isChange) {
        }

        @Override
        public void onFrequencies(List<Integer> frequencies) {
            // Frequencies for cores without a curve are skipped, which keeps every index inside
            // the lists built in bind.
            for (int i = 0; i < frequencies.size(); i++) {
                if (i < curves.size()) {
                    int maxFreq = CpuManager.getMaxFreq(i);
                    // Same capped percent as in bind, with the max fetched again on each update.
                    int cpuPercent = Math.min(frequencies.get(i) * 100 / maxFreq, 100);
                    curves.get(i).setMaxValue(maxFreq);
                    curves.get(i).setValue(frequencies.get(i));
                    percentViews.get(i).setText(String.valueOf(cpuPercent) + "%");
                    minViews.get(i).setText(FormatUtils.formatFrequency(frequencies.get(i)));
                    maxViews.get(i).setText(FormatUtils.formatFrequency(CpuManager.getMaxFreq(i)));
                }
            }
        }
    };
}
