/*
 * Builds the frequency analysis card from model.freqHistory and model.cpuInfo. bind clears the
 * per-core rows. With fewer than ten records it shows dashes and the empty tip. Otherwise it feeds
 * the across-core average curve to ChartHelper and adds one inflated row per pair of cores, where
 * showCore draws each half from that core's column of the history.
 */
package com.caldazo.avengers.presenter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldazo.avengers.R;
import com.caldazo.avengers.helper.ChartHelper;
import com.caldazo.avengers.helper.FormatUtils;
import com.caldazo.avengers.model.MarvelModel;
import com.caldazo.avengers.view.MathCurveView;
import com.caldazo.walkr.util.DimenUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The stored frequency history: the average over cores as the main curve, then one curve per core,
 * two cores per row.
 */
public class CpuFreqAnalysisPresenter extends BasePresenter {

    @Override
    protected void bind(MarvelModel model) {
        ChartHelper helper = new ChartHelper(holder);
        helper.setIconResource(R.drawable.curve_cpu_freq);
        helper.setTitleResource(R.string.cpu_freq_curve_title);
        helper.setMaxValue(model.cpuInfo.maxFreq);
        helper.setYMax(FormatUtils.formatFrequency(helper.getCurveMax()));
        helper.setYMin(FormatUtils.formatFrequency(helper.getCurveMin()));

        LinearLayout container = (LinearLayout) holder.find(R.id.freq_container).getView();
        // Cleared before the short-history return too, so a rebind never keeps rows from an
        // earlier model.
        container.removeAllViews();

        List<MarvelModel.FreqRecord> history = model.freqHistory;
        // Ten records is the least history that gets drawn; with 9 the card shows only dashes and
        // the tip.
        if (history.size() < 10) {
            helper.setMaxText("-");
            helper.setMinText("-");
            helper.setAvgText("-");
            holder.find(R.id.empty_tip).visibility(View.VISIBLE);
            return;
        }

        // The history is newest first; the curves run oldest first.
        List<Float> points = new ArrayList<>();
        for (int i = history.size() - 1; i >= 0; i--) {
            List<Integer> freqs = history.get(i).freqs;
            // A record with no frequencies adds no point, so the curve can have fewer points than
            // there are records.
            if (freqs.size() > 0) {
                float sum = 0;
                for (Integer freq : freqs) {
                    sum += freq;
                }
                // Mean kHz across cores: 1,200,000 and 800,000 give 1,000,000.
                points.add(sum / freqs.size());
            }
        }
        helper.setPoints(points);
        // The last record is the oldest, so it sets the left edge of the time axis and index 0
        // sets the right.
        helper.setXMinTime(history.get(history.size() - 1).time);
        helper.setXMaxTime(history.get(0).time);
        // These stats are read only after setPoints has been given the points.
        helper.setMaxText(FormatUtils.formatFrequency(helper.maxSeen));
        helper.setMinText(FormatUtils.formatFrequency(helper.minSeen));
        helper.setAvgText(FormatUtils.formatFrequency(helper.average));
        holder.find(R.id.empty_tip).visibility(View.GONE);

        // The row count follows the current reading's core count, not the history; showCore
        // handles records that hold fewer entries.
        int cores = model.cpuInfo.freqs.size();
        // Steps by two: 4 cores make 2 rows, and 5 cores make 3 with the last right half hidden.
        for (int i = 0; i < cores; i += 2) {
            View row = DimenUtils.inflate(rootView.getContext(), R.layout.card_cpu_freq_item);
            container.addView(row);
            showCore(row, history, model.cpuInfo.maxFreq, i, R.id.curve_left,
                    R.id.cpu_percent_left, R.id.cpu_max_left, R.id.cpu_min_left);
            if (i + 1 < cores) {
                showCore(row, history, model.cpuInfo.maxFreq, i + 1, R.id.curve_right,
                        R.id.cpu_percent_right, R.id.cpu_max_right, R.id.cpu_min_right);
            } else {
                // an odd core count leaves the last right half empty
                row.findViewById(R.id.curve_right).setVisibility(View.INVISIBLE);
                row.findViewById(R.id.cpu_percent_right).setVisibility(View.INVISIBLE);
                row.findViewById(R.id.cpu_max_right).setVisibility(View.INVISIBLE);
                row.findViewById(R.id.cpu_min_right).setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * One core's history curve, its highest and lowest frequency and its average as a percent of
     * the maximum.
     */
    private void showCore(View row, List<MarvelModel.FreqRecord> history, int maxFreq, int core,
                          int curveId, int percentId, int maxId, int minId) {
        List<Float> points = new ArrayList<>();
        int max = 0;
        // min starts high but is shown only when at least one point was read, so the start value
        // never reaches the screen.
        int min = Integer.MAX_VALUE;
        // A long sum keeps many kHz samples from overflowing int.
        long sum = 0;
        for (int i = history.size() - 1; i >= 0; i--) {
            List<Integer> freqs = history.get(i).freqs;
            // Records with fewer cores than this index are skipped.
            if (core < freqs.size()) {
                int freq = freqs.get(core);
                points.add((float) freq);
                max = Math.max(max, freq);
                min = Math.min(min, freq);
                sum += freq;
            }
        }

        MathCurveView curve = (MathCurveView) row.findViewById(curveId);
        curve.setMaxValue(maxFreq);
        curve.setPoints(points);
        curve.setMaxX(points.size());
        TextView percentView = (TextView) row.findViewById(percentId);
        TextView maxView = (TextView) row.findViewById(maxId);
        TextView minView = (TextView) row.findViewById(minId);
        if (points.isEmpty()) {
            percentView.setText("-");
            maxView.setText("-");
            minView.setText("-");
        } else {
            long average = sum / points.size();
            // The average over the given maximum, capped at 100: 1,000,000 of 2,000,000 kHz shows
            // 50%.
            percentView.setText(Math.min(average * 100 / maxFreq, 100) + "%");
            maxView.setText(FormatUtils.formatFrequency(max));
            minView.setText(FormatUtils.formatFrequency(min));
        }
    }
}
