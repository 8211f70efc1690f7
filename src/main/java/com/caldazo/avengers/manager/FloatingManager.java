/*
 * Shows a floating status-bar overlay of CPU temperature, battery temperature and RAM use, in a
 * compact view with one chosen reading and an expanded view with all three. Each public post
 * method only queues a message on a handler bound to the main looper. All view work runs in
 * handleMessage, so callers on any thread reach the views in queue order. The constructor queues
 * view setup first, so later posts find the views built. The selected metric, transparency and
 * saved horizontal position come from the application's preference store.
 */
package com.caldazo.avengers.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caldazo.avengers.BaseApplication;
import com.caldazo.avengers.data.PreferenceStore;
import com.caldazo.avengers.helper.FormatUtils;
import com.caldazo.base.R;
import com.caldazo.walkr.util.DimenUtils;
import com.caldazo.walkr.view.FloatingView;
import com.caldazo.walkr.view.ThemeButton;

public class FloatingManager {

    // One per application, since the views and settings are the application's.
    private static FloatingManager instance;

    private BaseApplication application = BaseApplication.getInstance();

    private PreferenceStore settings;

    private TextView cpuText;
    private TextView batText;
    private TextView ramText;
    private TextView summaryText;

    private ThemeButton cpuIcon;
    private ThemeButton ramIcon;
    private ThemeButton batIcon;

    private View bigView;
    private View smallView;

    /**
     * Holds the string returned by getFloatingType; it picks which reading is mirrored into the
     * compact view's summary text.
     */
    private String floatingType;

    private FloatingView floatingView;

    /**
     * Message codes; each maps to one case in MessageHandler.
     */
    private static final int FLOAT_CPU_TEXT = 1000;
    private static final int FLOAT_BAT_TEXT = 1001;
    private static final int FLOAT_RAM_TEXT = 1002;
    private static final int FLOAT_REFRESH = 1003;
    private static final int FLOAT_COLOR = 1004;
    private static final int FLOAT_INIT = 1005;
    private static final int FLOAT_LAYOUT = 1006;
    private static final int FLOAT_HIDE = 1007;

    private MessageHandler handler;

    private FloatingManager() {
        handler = new MessageHandler(Looper.getMainLooper());
        // Queued before any post call can run, so the views exist before any text, color, layout
        // or hide message that follows it is handled.
        handler.sendMessage(handler.obtainMessage(FLOAT_INIT));
    }

    public static synchronized FloatingManager getInstance() {
        // Rebuilds the manager when BaseApplication.getInstance() returns a different object than
        // the one captured at construction, so views built for an earlier application instance are
        // dropped; the check runs under the class lock.
        if (instance == null || instance.application != BaseApplication.getInstance()) {
            instance = new FloatingManager();
        }
        return instance;
    }

    /**
     * The string travels in msg.obj and is applied on the main thread when the message is handled,
     * not during this call.
     */
    public void postCpuText(String s) {
        Message msg = handler.obtainMessage(FLOAT_CPU_TEXT);
        msg.obj = s;
        handler.sendMessage(msg);
    }

    public void postBatText(String s) {
        Message msg = handler.obtainMessage(FLOAT_BAT_TEXT);
        msg.obj = s;
        handler.sendMessage(msg);
    }

    public void postRamText(String s) {
        Message msg = handler.obtainMessage(FLOAT_RAM_TEXT);
        msg.obj = s;
        handler.sendMessage(msg);
    }

    public void postColors() {
        Message msg = handler.obtainMessage(FLOAT_COLOR);
        handler.sendMessage(msg);
    }

    public void postRefresh() {
        Message msg = handler.obtainMessage(FLOAT_REFRESH);
        handler.sendMessage(msg);
    }

    public void postLayout() {
        Message msg = handler.obtainMessage(FLOAT_LAYOUT);
        handler.sendMessage(msg);
    }

    public void postHide() {
        Message msg = handler.obtainMessage(FLOAT_HIDE);
        handler.sendMessage(msg);
    }

    /**
     * Runs each message on the main looper's thread and dispatches its code to the matching
     * private method.
     */
    private class MessageHandler extends Handler {
        MessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FLOAT_CPU_TEXT:
                    updateCpuText((String)msg.obj);
                    break;
                case FLOAT_BAT_TEXT:
                    updateBatText((String)msg.obj);
                    break;
                case FLOAT_RAM_TEXT:
                    updateRamText((String) msg.obj);
                    break;
                case FLOAT_COLOR:
                    updateColors();
                    break;
                case FLOAT_REFRESH:
                    refreshValues();
                    break;
                case FLOAT_INIT:
                    initViews();
                    break;
                case FLOAT_LAYOUT:
                    updateLayout();
                    break;
                case FLOAT_HIDE:
                    hide();
                default:
                    break;
            }
        }
    }

    private void updateCpuText(String text) {
        cpuText.setText(text);
        // The compact view shows one metric, so the summary copies this reading only when CPU is
        // the selected type; the expanded view's CPU text is updated either way.
        if (floatingType.equals("FLOATING_TYPE_CPU")) {
            summaryText.setText(text);
        }
    }

    private void updateBatText(String text) {
        batText.setText(text);
        if (floatingType.equals("FLOATING_TYPE_BAT")) {
            summaryText.setText(text);
        }
    }

    private void updateRamText(String text) {
        ramText.setText(text);
        if (floatingType.equals("FLOATING_TYPE_RAM")) {
            summaryText.setText(text);
        }
    }

    /**
     * Read from preferences on each call rather than cached, so a changed switch is seen by the
     * next caller; false when never set.
     */
    public static boolean isFloatingEnabled() {
        return BaseApplication.getInstance().getDataManager().getBoolean("KEY_FLOATING_STATUS_SWITCH", false);
    }

    public static boolean isFloatingTransparent() {
        return BaseApplication.getInstance().getDataManager().getBoolean("KEY_FLOATING_STATUS_TRANS", false);
    }

    /**
     * Runs once per manager, from the FLOAT_INIT message; the three readings are found in the
     * expanded view and the summary in the compact view.
     */
    private void initViews() {
        Context context = BaseApplication.getInstance();
        bigView = DimenUtils.inflate(context, R.layout.float_view_status_big);
        smallView = DimenUtils.inflate(context, R.layout.float_view_status_small);
        // The listeners are crossed: a click on the expanded view sets the compact view as
        // content, and a click on the compact view sets the expanded one, so each click toggles.
        bigView.setOnClickListener(smallClickListener);
        smallView.setOnClickListener(bigClickListener);

        cpuText = bigView.findViewById(R.id.text_cpu);
        batText = bigView.findViewById(R.id.text_bat);
        ramText = bigView.findViewById(R.id.text_ram);
        summaryText = smallView.findViewById(R.id.text_summary);

        cpuIcon = bigView.findViewById(R.id.icon_cpu);
        ramIcon = bigView.findViewById(R.id.icon_ram);
        batIcon = bigView.findViewById(R.id.icon_bat);

        // The overlay starts in its compact form.
        floatingView = new FloatingView(context);
        floatingView.setContentView(smallView);
        floatingView.setMoveListener(new PositionListener());
        floatingView.setMoveDirection(FloatingView.MoveDirection.DIRECTION_TOP);

        // updateLayout and PositionListener read this field, so it must be set before either runs.
        settings = BaseApplication.getInstance().getDataManager();

        floatingType = getFloatingType(context);

        // These are posts, not direct calls, so they run after the current message; the first
        // readings fill all three texts at once, whatever the selected type.
        postColors();
        postCpuText(FormatUtils.formatTemperature(CpuManager.getCpuTemperature()));
        postBatText(FormatUtils.formatTemperature((long) BatteryManager.getBatteryInfo().temperature));
        postRamText(MemoryManager.readUsedPercent(context) + "%");
    }

    /**
     * The package name picks a default metric: BAT for three packages, RAM for two, CPU otherwise.
     * A stored KEY_FLOATING_STATUS_TYPE value overrides it. Example: com.example.thor with no
     * stored value returns FLOATING_TYPE_BAT.
     */
    public static String getFloatingType(Context context) {
        String defaultType = "FLOATING_TYPE_CPU";
        switch (context.getPackageName()) {
            case "com.example.marvel":
            case "com.example.stark":
                defaultType = "FLOATING_TYPE_CPU";
                break;
            case "com.example.hulk":
            case "com.example.thor":
            case "com.example.natasha":
                defaultType = "FLOATING_TYPE_BAT";
                break;
            case "com.example.captain":
            case "com.sjqlws.clxns":
                defaultType = "FLOATING_TYPE_RAM";
                break;
        }
        PreferenceStore settings = BaseApplication.getInstance().getDataManager();
        return settings.getString("KEY_FLOATING_STATUS_TYPE", defaultType);
    }

    private void updateLayout() {
        DisplayMetrics metrics = BaseApplication.getInstance().getResources().getDisplayMetrics();
        // The stored X is shifted left by half the view width. Example: no stored value on a
        // 1080-pixel-wide screen with a 200-pixel-wide view gives 540 - 100 = 440. The y position
        // is always 0.
        int width = floatingView.getLayoutParams().width;
        int left = settings.getInt("FLOATING_STATUS_POS_X", metrics.widthPixels / 2) - width / 2;
        floatingView.setPosition(left, 0);
        floatingView.attach();

        Context context = BaseApplication.getInstance().getApplicationContext();
        int statusBarHeight = DimenUtils.getStatusBarHeight(context);
        int minHeight = DimenUtils.dpToPx(18f, context);
        // The bar is at least as tall as the status bar and never under 18dp. Example: a 63 px
        // status bar and 18dp = 54 px at density 3 gives 63.
        int height = Math.max(statusBarHeight, minHeight);

        // Both layouts get the same height, so toggling between compact and expanded keeps the
        // overlay's height; a null LayoutParams leaves that container unchanged.
        View container1 = bigView.findViewById(R.id.float_container);
        ViewGroup.LayoutParams params1 = container1.getLayoutParams();
        if (params1 != null) {
            params1.height = height;
            container1.setLayoutParams(params1);
        }

        View container2 = smallView.findViewById(R.id.float_container);
        ViewGroup.LayoutParams params2 = container2.getLayoutParams();
        if (params2 != null) {
            params2.height = height;
            container2.setLayoutParams(params2);
        }
    }

    /**
     * Only detaches; the views stay built, so a later postLayout attaches the overlay again.
     */
    private void hide() {
        floatingView.detach();
    }

    private void updateColors() {
        if (isFloatingTransparent()) {
            bigView.findViewById(R.id.float_container).setBackgroundResource(R.color.transparent);
            smallView.findViewById(R.id.float_container).setBackgroundResource(R.color.transparent);
        } else {
            bigView.findViewById(R.id.float_container).setBackgroundResource(R.drawable.background_float);
            smallView.findViewById(R.id.float_container).setBackgroundResource(R.drawable.background_float);
        }

        int color;
        // Grey text and icons are used only with a custom light theme; every other theme gets
        // opaque white.
        if (BaseApplication.getInstance().getDataManager().isCustomTheme() && BaseApplication.getInstance().getDataManager().isLightTheme()) {
            color = ContextCompat.getColor(cpuIcon.getContext(), R.color.grey_40);
        } else {
            color = ContextCompat.getColor(cpuIcon.getContext(), R.color.white_no_transparency);
        }

        cpuText.setTextColor(color);
        batText.setTextColor(color);
        ramText.setTextColor(color);
        summaryText.setTextColor(color);

        cpuIcon.setIcon(R.drawable.mini_cpu, color);
        batIcon.setIcon(R.drawable.mini_bat, color);
        ramIcon.setIcon(R.drawable.mini_ram, color);
    }

    private View.OnClickListener smallClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            floatingView.setContentView(smallView);
        }
    };

    private View.OnClickListener bigClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            floatingView.setContentView(bigView);
        }
    };

    private class PositionListener implements FloatingView.MoveListener {

        /**
         * Starts at 0, so a first move to x 0 is not stored.
         */
        private int lastX = 0;

        @Override
        public void onMove(int x, int y) {
            // Only x is saved, and only when it changes, so repeated callbacks at one x don't
            // rewrite the preference; y is not kept because updateLayout always places the overlay
            // at y 0.
            if (lastX != x) {
                lastX = x;
                settings.put("FLOATING_STATUS_POS_X", x);
            }
        }
    }

    /**
     * Re-reads the selected type so a changed preference takes effect, then posts a fresh reading
     * for only that metric; the text changes in a later message. An unknown type posts nothing.
     */
    private void refreshValues() {
        floatingType = getFloatingType(BaseApplication.getInstance().getApplicationContext());
        switch (floatingType) {
            case "FLOATING_TYPE_CPU":
                postCpuText(FormatUtils.formatTemperature(CpuManager.getCpuTemperature()));
                break;
            case "FLOATING_TYPE_BAT":
                postBatText(FormatUtils.formatTemperature((long) BatteryManager.getBatteryInfo().temperature));
                break;
            case "FLOATING_TYPE_RAM":
                postRamText(MemoryManager.readUsedPercent(BaseApplication.getInstance().getApplicationContext()) + "%");
                break;
            default:
                break;
        }
    }
}
