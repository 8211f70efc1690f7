/*
 * Owns the one floating window that shows a single live value on the desktop. Callers on any
 * thread post work through a main-looper handler. The constructor's first post builds the views
 * and seeds the texts from the managers' current readings, and every later post runs after it in
 * queue order. The setters cache each kind's text and update the view only when that kind matches
 * the stored type; refreshStyle rereads the type and refreshBackground rereads the transparency
 * switch. show and hide attach and detach the same view, which is built once per instance.
 */
package com.caldazo.avengers.manager;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.caldazo.avengers.BaseApplication;
import com.caldazo.avengers.R;
import com.caldazo.avengers.helper.FormatUtils;
import com.caldazo.avengers.helper.ThemeHelper;
import com.caldazo.walkr.util.DimenUtils;
import com.caldazo.walkr.view.FloatingView;

/**
 * Singleton for the desktop floating window, which shows one reading (the selected type). All
 * view work runs on the main looper, so every method may be called from any thread.
 */
public class DesktopFloatManager {

    // One per application, since the views are the application's.
    private static DesktopFloatManager instance;

    private BaseApplication application = BaseApplication.getInstance();
    /**
     * Bound to the main looper, the only thread that touches the views and the cached texts.
     */
    private Handler handler;
    private FloatingView floatingView;
    private View contentView;
    private TextView summaryText;
    /**
     * Read from preferences at init and by refreshStyle; the setters compare it against the three
     * type strings.
     */
    private String floatingType;

    // The last text of each kind, so a change of type shows the right one at once.
    private String cpuText;
    private String batText;
    private String ramText;

    private DesktopFloatManager() {
        // Queued first, so the views exist before any other posted work touches them.
        handler = new Handler(Looper.getMainLooper());
        // The view fields stay null until this runs; every other method reaches them only through
        // later posts on the same queue, which run after it.
        handler.post(new Runnable() {
            @Override
            public void run() {
                initViews();
            }
        });
    }

    public static synchronized DesktopFloatManager getInstance() {
        // A new instance is built when the application object has changed, so the window is made
        // against the current application instead of reusing the old one's views.
        if (instance == null || instance.application != BaseApplication.getInstance()) {
            instance = new DesktopFloatManager();
        }
        return instance;
    }

    public static boolean isEnabled() {
        return BaseApplication.getInstance().getDataManager().getBoolean("KEY_FLOATING_DESKTOP_SWITCH", false);
    }

    public static boolean isTransparent() {
        return BaseApplication.getInstance().getDataManager().getBoolean("KEY_FLOATING_DESKTOP_TRANS", false);
    }

    /**
     * The type comes from the application's data manager and defaults to the CPU type.
     */
    public static String getFloatingType(Context context) {
        return BaseApplication.getInstance().getDataManager().getString("KEY_FLOATING_DESKTOP_TYPE", "FLOATING_TYPE_CPU");
    }

    private void initViews() {
        Context context = BaseApplication.getInstance();
        contentView = DimenUtils.inflate(context, R.layout.float_view_status_small);
        summaryText = contentView.findViewById(R.id.text_summary);
        floatingView = new FloatingView(context);
        floatingView.setContentView(contentView);

        cpuText = FormatUtils.formatTemperature(CpuManager.getCpuTemperature());
        // The long cast truncates the battery temperature to whole degrees: 31.7 becomes 31.
        batText = FormatUtils.formatTemperature((long) BatteryManager.getBatteryInfo().temperature);
        // The RAM text is the used percent with a percent sign appended.
        ramText = MemoryManager.readUsedPercent(context) + "%";
        floatingType = getFloatingType(context);
        showSelected();
        applyBackground();
    }

    public void show() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                floatingView.attach();
            }
        });
    }

    public void hide() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                floatingView.detach();
            }
        });
    }

    public void refreshBackground() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                applyBackground();
            }
        });
    }

    public void refreshStyle() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                floatingType = getFloatingType(BaseApplication.getInstance());
                showSelected();
            }
        });
    }

    public void setCpuTemp(final String text) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                cpuText = text;
                // The text is cached whatever the current type, so switching to CPU later shows
                // the newest value without waiting for the next reading.
                if (floatingType.equals("FLOATING_TYPE_CPU")) {
                    summaryText.setText(text);
                }
            }
        });
    }

    public void setBatteryTemp(final String text) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                batText = text;
                // Same caching rule as the CPU setter, for the battery type.
                if (floatingType.equals("FLOATING_TYPE_BAT")) {
                    summaryText.setText(text);
                }
            }
        });
    }

    public void setMemory(final String text) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ramText = text;
                // Same caching rule as the CPU setter, for the RAM type.
                if (floatingType.equals("FLOATING_TYPE_RAM")) {
                    summaryText.setText(text);
                }
            }
        });
    }

    private void showSelected() {
        // Any unknown stored type falls through to the CPU text.
        switch (floatingType) {
            case "FLOATING_TYPE_BAT":
                summaryText.setText(batText);
                break;
            case "FLOATING_TYPE_RAM":
                summaryText.setText(ramText);
                break;
            case "FLOATING_TYPE_CPU":
            default:
                summaryText.setText(cpuText);
                break;
        }
    }

    private void applyBackground() {
        View container = contentView.findViewById(R.id.float_container);
        // The preference is read on every call, so refreshBackground picks up a changed switch;
        // otherwise the theme's primary color fills the container.
        if (isTransparent()) {
            container.setBackgroundColor(Color.TRANSPARENT);
        } else {
            container.setBackgroundColor(ThemeHelper.getPrimaryColor(container.getContext()));
        }
    }
}
