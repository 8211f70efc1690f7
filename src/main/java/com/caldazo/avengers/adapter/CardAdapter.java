/*
 * Maps each MarvelModel type to a card: an inflated layout plus the presenters that fill it.
 * getItemViewType turns an item's type into its enum ordinal, and createHolder turns that number
 * back into the type, so both sides depend on the same constant order. Several types share one
 * layout and differ only in their presenter. Some cards are layout only, with no presenter. All
 * four battery-saver cards carry an extra OffMarkPresenter. A type with no case gets a null
 * holder.
 */
package com.caldazo.avengers.adapter;

import android.view.ViewGroup;

import com.caldazo.avengers.model.MarvelModel;
import com.caldazo.avengers.presenter.AppInfoPresenter;
import com.caldazo.avengers.presenter.AppRamPresenter;
import com.caldazo.avengers.presenter.BatteryHistogramPresenter;
import com.caldazo.avengers.presenter.BatteryLevelCurvePresenter;
import com.caldazo.avengers.presenter.BatteryStatusPresenter;
import com.caldazo.avengers.presenter.BatteryTempCurvePresenter;
import com.caldazo.avengers.presenter.BatterySaverPresenter;
import com.caldazo.avengers.presenter.CleanAppItemPresenter;
import com.caldazo.avengers.presenter.CleanItemPresenter;
import com.caldazo.avengers.presenter.CleanWhitelistPresenter;
import com.caldazo.avengers.presenter.CleanerItemPresenter;
import com.caldazo.avengers.presenter.CpuCurvePresenter;
import com.caldazo.avengers.presenter.CpuFreqAnalysisPresenter;
import com.caldazo.avengers.presenter.CpuFreqCurvePresenter;
import com.caldazo.avengers.presenter.CpuFreqPresenter;
import com.caldazo.avengers.presenter.CpuRankPresenter;
import com.caldazo.avengers.presenter.CpuTempCurvePresenter;
import com.caldazo.avengers.presenter.CpuTempPresenter;
import com.caldazo.avengers.presenter.CpuUsagePresenter;
import com.caldazo.avengers.presenter.CustomModePresenter;
import com.caldazo.avengers.presenter.DeviceInfoPresenter;
import com.caldazo.avengers.presenter.HistViewPresenter;
import com.caldazo.avengers.presenter.InstallPresenter;
import com.caldazo.avengers.presenter.MemBoostExcutePresenter;
import com.caldazo.avengers.presenter.OffMarkPresenter;
import com.caldazo.avengers.presenter.PermissionPresenter;
import com.caldazo.avengers.presenter.PowerSaverPresenter;
import com.caldazo.avengers.presenter.BoostPresenter;
import com.caldazo.avengers.presenter.RamCurvePresenter;
import com.caldazo.avengers.presenter.RamPiePresenter;
import com.caldazo.avengers.presenter.RamUsageCurvePresenter;
import com.caldazo.avengers.presenter.RomCleanPresenter;
import com.caldazo.avengers.presenter.RomUsagePresenter;
import com.caldazo.avengers.presenter.SaverMostPresenter;
import com.caldazo.avengers.presenter.ShopItemPresenter;
import com.caldazo.avengers.presenter.SmartCleanPresenter;
import com.caldazo.avengers.presenter.SwipeClosePresenter;
import com.caldazo.res.R;
import com.caldazo.walkr.holder.WalkrViewHolder;
import com.caldazo.walkr.util.DimenUtils;
import com.caldazo.walkr.view.WalkrRecyclerView;

public class CardAdapter extends WalkrRecyclerView.Adapter<MarvelModel> {

    // the view type is the ordinal of the model type
    @Override
    public int getItemViewType(int position) {
        // If an item's type is the fourth enum constant, this returns 3, and createHolder maps 3
        // back through values()[3]. Items with the same type share a view type, so the list reuses
        // their holders for each other.
        return getItem(position).type.ordinal();
    }

    @Override
    protected WalkrViewHolder createHolder(ViewGroup parent, int viewType) {
        // A viewType that is not an ordinal of ModelType makes this index throw
        // ArrayIndexOutOfBoundsException. values() builds a fresh array on each call.
        MarvelModel.ModelType type = MarvelModel.ModelType.values()[viewType];
        switch (type) {
            case CPU_SUMMARY:
                // Every case follows the same pattern: inflate the layout into parent, cast it to
                // ViewGroup for the WalkrViewHolder constructor, then chain addPresenter, which
                // returns the holder so it can be returned directly.
                return new WalkrViewHolder((ViewGroup) DimenUtils.inflate(parent, R.layout.card_cpu_summary))
                        .addPresenter(new CpuUsagePresenter());
            case CPU_TEMPS:
                // card_common_curve is shared by eight types: CPU temps, single CPU frequency, RAM
                // availability, battery level, battery temperature, and the three analysis curves.
                // The presenter alone decides what each curve shows.
                return new WalkrViewHolder((ViewGroup) DimenUtils.inflate(parent, R.layout.card_common_curve))
                        .addPresenter(new CpuTempPresenter());
            case CPU_FREQS_SINGLE:
                return new WalkrViewHolder((ViewGroup) DimenUtils.inflate(parent, R.layout.card_common_curve))
                        .addPresenter(new CpuCurvePresenter());
            case CPU_FREQS_MULTI:
                // The same frequency container layout also serves ANALYSIS_CPU_FREQ_MULTI, paired
                // there with CpuFreqAnalysisPresenter.
                return new WalkrViewHolder((ViewGroup) DimenUtils.inflate(parent, R.layout.card_cpu_freq_container))
                        .addPresenter(new CpuFreqPresenter());
            case CPU_DEVICE:
                return new WalkrViewHolder((ViewGroup) DimenUtils.inflate(parent, R.layout.card_cpu_device))
                        .addPresenter(new DeviceInfoPresenter());
            case RAM_SUMMARY:
                // RAM and ROM summaries reuse card_mem_useage; RamPiePresenter and
                // RomUsagePresenter fill it differently.
                return new WalkrViewHolder((ViewGroup) DimenUtils.inflate(parent, R.layout.card_mem_useage))
                        .addPresenter(new RamPiePresenter());
            case ROM_SUMMARY:
                return new WalkrViewHolder((ViewGroup) DimenUtils.inflate(parent, R.layout.card_mem_useage))
                        .addPresenter(new RomUsagePresenter());
            case RAM_AVAILS:
                return new WalkrViewHolder((ViewGroup) DimenUtils.inflate(parent, R.layout.card_common_curve))
                        .addPresenter(new RamCurvePresenter());
            case RAM_BOOST_ACTION:
                // card_mem_action is shared with ROM_CLEAN_ACTION, where RomCleanPresenter drives
                // it instead of BoostPresenter.
                return new WalkrViewHolder((ViewGroup) DimenUtils.inflate(parent, R.layout.card_mem_action))
                        .addPresenter(new BoostPresenter());
            case RAM_BOOST_TASKS:
                return new WalkrViewHolder((ViewGroup) DimenUtils.inflate(parent, R.layout.card_mem_boost_tasks))
                        .addPresenter(new AppRamPresenter());
            case RAM_WHITELIST_ITEM:
                // Whitelist rows and their header use separate layouts, and the header gets
                // SwipeClosePresenter.
                return new WalkrViewHolder((ViewGroup) DimenUtils.inflate(parent, R.layout.card_mem_whitelist_item))
                        .addPresenter(new CleanWhitelistPresenter());
            case RAM_WHITELIST_HEADER:
                return new WalkrViewHolder((ViewGroup) DimenUtils.inflate(parent, R.layout.card_mem_whitelist_header))
                        .addPresenter(new SwipeClosePresenter());
            case RAM_BOOST_DONE:
                // The boost-done card is the one that carries SmartCleanPresenter.
                return new WalkrViewHolder((ViewGroup) DimenUtils.inflate(parent, R.layout.card_mem_boost_result))
                        .addPresenter(new SmartCleanPresenter());
            case RAM_BOOST_NO_NEED:
                // No presenter is added, so this card shows only what its layout holds. The same
                // is true of the not-supported, history summary, history detail, divider and
                // loading cards.
                return new WalkrViewHolder((ViewGroup) DimenUtils.inflate(parent, R.layout.card_mem_boost_no_need));
            case RAM_BOOST_NOT_SUPPORT:
                return new WalkrViewHolder((ViewGroup) DimenUtils.inflate(parent, R.layout.card_mem_boost_not_support));
            case RAM_BOOST_HEADER:
                return new WalkrViewHolder((ViewGroup) DimenUtils.inflate(parent, R.layout.card_mem_boost_header))
                        .addPresenter(new MemBoostExcutePresenter());
            case ROM_CLEAN_ITEM:
                // Clean items and their per-app detail rows use separate layouts and presenters.
                return new WalkrViewHolder((ViewGroup) DimenUtils.inflate(parent, R.layout.card_mem_clean_item))
                        .addPresenter(new CleanItemPresenter());
            case ROM_CLEAN_DETAIL:
                return new WalkrViewHolder((ViewGroup) DimenUtils.inflate(parent, R.layout.card_mem_clean_detail))
                        .addPresenter(new CleanAppItemPresenter());
            case ROM_CLEAN_ACTION:
                return new WalkrViewHolder((ViewGroup) DimenUtils.inflate(parent, R.layout.card_mem_action))
                        .addPresenter(new RomCleanPresenter());
            case APP_INO_ITEM:
                // The APP_INO_ITEM constant name is used as it stands in the enum.
                return new WalkrViewHolder((ViewGroup) DimenUtils.inflate(parent, R.layout.card_mem_app_item))
                        .addPresenter(new AppInfoPresenter());
            case BAT_SUMMARY:
                // The battery summary card uses BatteryHistogramPresenter, while BAT_DETAIL shows
                // status through BatteryStatusPresenter.
                return new WalkrViewHolder((ViewGroup) DimenUtils.inflate(parent, R.layout.card_bat_info_summary))
                        .addPresenter(new BatteryHistogramPresenter());
            case BAT_DETAIL:
                return new WalkrViewHolder((ViewGroup) DimenUtils.inflate(parent, R.layout.card_bat_info_detail))
                        .addPresenter(new BatteryStatusPresenter());
            case BAT_LEVELS:
                return new WalkrViewHolder((ViewGroup) DimenUtils.inflate(parent, R.layout.card_common_curve))
                        .addPresenter(new BatteryLevelCurvePresenter());
            case BAT_TEMPS:
                return new WalkrViewHolder((ViewGroup) DimenUtils.inflate(parent, R.layout.card_common_curve))
                        .addPresenter(new BatteryTempCurvePresenter());
            case BAT_SAVE_SUMMARY:
                // A holder can carry more than one presenter. Each of the four battery-saver cards
                // pairs its own presenter with an OffMarkPresenter added second.
                return new WalkrViewHolder((ViewGroup) DimenUtils.inflate(parent, R.layout.card_bat_save_summary))
                        .addPresenter(new BatterySaverPresenter())
                        .addPresenter(new OffMarkPresenter());
            case BAT_SAVE_MOST:
                return new WalkrViewHolder((ViewGroup) DimenUtils.inflate(parent, R.layout.card_bat_save_most))
                        .addPresenter(new SaverMostPresenter())
                        .addPresenter(new OffMarkPresenter());
            case BAT_SAVE_CUSTOM:
                return new WalkrViewHolder((ViewGroup) DimenUtils.inflate(parent, R.layout.card_bat_save_custom))
                        .addPresenter(new CustomModePresenter())
                        .addPresenter(new OffMarkPresenter());
            case BAT_SAVE_AUTO:
                return new WalkrViewHolder((ViewGroup) DimenUtils.inflate(parent, R.layout.card_bat_save_auto))
                        .addPresenter(new PowerSaverPresenter())
                        .addPresenter(new OffMarkPresenter());
            case BAT_HISTORY_SUMMARY:
                // Of the three history cards, only the histogram gets a presenter.
                return new WalkrViewHolder((ViewGroup) DimenUtils.inflate(parent, R.layout.card_bat_history_summary));
            case BAT_HISTORY_HIST:
                return new WalkrViewHolder((ViewGroup) DimenUtils.inflate(parent, R.layout.card_bat_history_hist))
                        .addPresenter(new HistViewPresenter());
            case BAT_HISTORY_DETAIL:
                return new WalkrViewHolder((ViewGroup) DimenUtils.inflate(parent, R.layout.card_bat_history_detail));
            case ANALYSIS_CPU_TEMP:
                return new WalkrViewHolder((ViewGroup) DimenUtils.inflate(parent, R.layout.card_common_curve))
                        .addPresenter(new CpuTempCurvePresenter());
            case ANALYSIS_CPU_FREQ_SINGLE:
                return new WalkrViewHolder((ViewGroup) DimenUtils.inflate(parent, R.layout.card_common_curve))
                        .addPresenter(new CpuFreqCurvePresenter());
            case ANALYSIS_CPU_FREQ_MULTI:
                return new WalkrViewHolder((ViewGroup) DimenUtils.inflate(parent, R.layout.card_cpu_freq_container))
                        .addPresenter(new CpuFreqAnalysisPresenter());
            case ANALYSIS_RAM_USAGE:
                return new WalkrViewHolder((ViewGroup) DimenUtils.inflate(parent, R.layout.card_common_curve))
                        .addPresenter(new RamUsageCurvePresenter());
            case ANALYSIS_RANK:
                // The rank card has its own layout rather than the shared curve one.
                return new WalkrViewHolder((ViewGroup) DimenUtils.inflate(parent, R.layout.card_cpu_rank))
                        .addPresenter(new CpuRankPresenter());
            case COMMON_WHATS_APP:
                // COMMON_WHATS_APP pairs its own layout with CleanerItemPresenter.
                return new WalkrViewHolder((ViewGroup) DimenUtils.inflate(parent, R.layout.card_common_whatsapp))
                        .addPresenter(new CleanerItemPresenter());
            case COMMON_DIVIDER:
                return new WalkrViewHolder((ViewGroup) DimenUtils.inflate(parent, R.layout.card_common_divider));
            case COMMON_LOADING:
                return new WalkrViewHolder((ViewGroup) DimenUtils.inflate(parent, R.layout.card_common_loading));
            case COMMON_SHOP_SMALL:
                // Small and big shop cards use different layouts and presenters: ShopItemPresenter
                // for the small card and InstallPresenter for the big one.
                return new WalkrViewHolder((ViewGroup) DimenUtils.inflate(parent, R.layout.card_common_shop_small))
                        .addPresenter(new ShopItemPresenter());
            case COMMON_SHOP_BIG:
                return new WalkrViewHolder((ViewGroup) DimenUtils.inflate(parent, R.layout.card_common_shop_big))
                        .addPresenter(new InstallPresenter());
            case COMMON_PERMISSION:
                // The permission card is driven by PermissionPresenter.
                return new WalkrViewHolder((ViewGroup) DimenUtils.inflate(parent, R.layout.card_common_permission))
                        .addPresenter(new PermissionPresenter());
            default:
                // Any enum constant without a case above reaches this line, so each type placed in
                // the list needs its own case.
                return null;
        }
    }
}
