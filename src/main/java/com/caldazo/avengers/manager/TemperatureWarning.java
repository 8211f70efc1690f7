/*
 * Shows a long custom toast when a CPU or battery temperature reaches its configured threshold. It
 * does so only if warnings are enabled and the cooldown since the last warning has passed. Callers
 * pass a temperature and a type. The check runs on the main thread, and every limit comes from the
 * preference store.
 */
package com.caldazo.avengers.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.caldazo.avengers.BaseApplication;
import com.caldazo.avengers.helper.FormatUtils;
import com.caldazo.base.R;
import com.caldazo.walkr.util.DimenUtils;

public class TemperatureWarning {

    // Record the last warning's time unit ms
    private static long lastWarningTime;

    public static void showWarning(final int temp, final int type) {
        // Posting to the main looper lets callers on any thread use this, and keeps the checks and
        // the lastWarningTime update on one thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!isWarningEnabled()) {
                    return;
                }

                long currentTime = System.currentTimeMillis();
                // lastWarningTime starts at 0, so the first warning passes; with the default
                // 300000 ms, a second warning waits five minutes.
                if (currentTime - lastWarningTime < getWarningDuration()) {
                    return;
                }

                // type 0 is CPU, anything else is battery
                int threshold = type == 0 ? getCpuThreshold() : getBatThreshold();
                // Inclusive: with the default 45, a reading of 45 warns. The cooldown starts only
                // when a toast is shown, so readings below the threshold don't delay the next
                // warning.
                if (temp >= threshold) {
                    lastWarningTime = System.currentTimeMillis();
                    Context context = BaseApplication.getInstance().getApplicationContext();

                    View toastView = DimenUtils.inflate(context, R.layout.warning_toast);
                    TextView textTemp = toastView.findViewById(R.id.toast_temp);
                    TextView textDetail = toastView.findViewById(R.id.toast_detail);
                    ImageView iconView = toastView.findViewById(R.id.toast_icon);

                    textTemp.setText(FormatUtils.formatTemperature(temp));

                    if (type == 0) {
                        textDetail.setText(R.string.cpu_temp_warning);
                        iconView.setImageResource(R.drawable.tab_1_cpu);
                    } else {
                        textDetail.setText(R.string.bat_temp_warning);
                        iconView.setImageResource(R.drawable.tab_1_bat);
                    }

                    DimenUtils.showToast(context, toastView, Toast.LENGTH_LONG);
                }
            }
        });
    }

    public static boolean isWarningEnabled() {
        return BaseApplication.getInstance().getDataManager().getBoolean("KEY_WARNING_SWITCH", false);
    }

    /**
     * Cooldown in milliseconds, default 300000; both thresholds default to 45, in the same units
     * as the temp argument.
     */
    public static int getWarningDuration() {
        return BaseApplication.getInstance().getDataManager().getInt("KEY_WARNING_DURATION", 300000);
    }

    public static int getCpuThreshold() {
        return BaseApplication.getInstance().getDataManager().getInt("KEY_WARNING_CPU", 45);
    }

    public static int getBatThreshold() {
        return BaseApplication.getInstance().getDataManager().getInt("KEY_WARNING_BAT", 45);
    }
}
