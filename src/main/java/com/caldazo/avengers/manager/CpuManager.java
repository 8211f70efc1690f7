/*
 * Reads CPU state from kernel files and streams it to listeners. Each worker pass reads every
 * core's current frequency, turns them into a usage percent, reads the thermal zone, posts both to
 * the main looper and schedules the next pass after interval. The loop stops once status leaves
 * RUNNING. On the main looper the usage is appended to a 100-entry history, and listeners get the
 * frequency list and the temperature, with a flag telling whether it differs from the last one.
 * The static readers also serve one-off snapshots such as getCpuInfo and share coreCount with the
 * sampling loop.
 */
package com.caldazo.avengers.manager;

import android.os.Build;
import android.os.Message;

import com.caldazo.avengers.model.MarvelModel;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Samples the CPU temperature and the per-core frequencies on the worker looper and delivers them
 * on the main looper. The files are the kernel's, under the folder that the system property
 * cpu.root names (empty: the real root).
 */
public class CpuManager extends BaseManager {

    /**
     * Written by the constructor and by every readFrequencies call; getMaxFreq() and getMinFreq()
     * loop over it, so they see the count from the latest read.
     */
    public static int coreCount;

    private List<CpuListener> listeners = new ArrayList<>();
    // usage percent, newest last
    private List<Integer> percents = new ArrayList<>();
    /**
     * Null until the first temperature is handled, which makes that first one count as a change.
     */
    private Integer lastTemp;

    public CpuManager() {
        coreCount = countCores();
    }

    public interface CpuListener {
        void onTemperature(int temp, boolean isChange);

        void onFrequencies(List<Integer> frequencies);
    }

    public void addListener(CpuListener listener) {
        listeners.add(listener);
    }

    public void removeListener(CpuListener listener) {
        listeners.remove(listener);
    }

    public List<Integer> getCpuPercents() {
        return percents;
    }

    @Override
    protected void handleWorkerMessage(Message msg) {
        switch (msg.what) {
            // Either code runs a pass, and each pass queues 1001 for the next, so one starting
            // message keeps the loop going.
            case 1001:
            case 1998:
                // Checked before reading, so a stop takes effect at the next pass: nothing is sent
                // and nothing is rescheduled.
                if (status != Status.RUNNING) {
                    return;
                }
                List<Integer> freqs = readFrequencies();
                // The usage goes first, so temperature listeners read this sample's usage.
                sendMainMessage(2002, usagePercent(freqs), freqs);
                sendMainMessage(2001, getCpuTemperature(), null);
                // Queued after the sends, so passes are spaced by interval plus the time the file
                // reads take.
                sendWorkerMessageDelayed(1001, interval);
                break;
            default:
                break;
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void handleMainMessage(Message msg) {
        switch (msg.what) {
            case 2001:
                // lastTemp is unboxed for the comparison, so equal values count as unchanged: 40
                // then 40 gives false, 40 then 41 gives true.
                boolean isChange = lastTemp == null || lastTemp != msg.arg1;
                lastTemp = msg.arg1;
                for (CpuListener listener : new ArrayList<>(listeners)) {
                    listener.onTemperature(msg.arg1, isChange);
                }
                break;
            case 2002:
                // arg1 carries the usage percent. The history keeps the newest 100 as the battery
                // one does, and listeners get the same list object the worker built.
                percents.add(msg.arg1);
                if (percents.size() > 100) {
                    percents.remove(0);
                }
                for (CpuListener listener : new ArrayList<>(listeners)) {
                    listener.onFrequencies((List<Integer>) msg.obj);
                }
                break;
            default:
                break;
        }
    }

    private static int countCores() {
        // A missing or unreadable folder makes listFiles return null, and the count stays 0.
        File[] files = new File(System.getProperty("cpu.root", "") + "/sys/devices/system/cpu").listFiles();
        int count = 0;
        if (files != null) {
            for (File file : files) {
                // The pattern needs digits after cpu, so sibling folders such as cpufreq or
                // cpuidle are not counted.
                if (file.isDirectory() && file.getName().matches("cpu\\d+")) {
                    count++;
                }
            }
        }
        return count;
    }

    private static String freqPath(int core, String name) {
        return System.getProperty("cpu.root", "") + "/sys/devices/system/cpu/cpu" + core + "/cpufreq/" + name;
    }

    // The first line of a file as an int, or def when the file is missing or not a number.
    private static int readInt(String path, int def) {
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            // An empty file makes readLine return null and trim throw; that case and a non-number
            // both land in the catch and give def.
            return Integer.parseInt(reader.readLine().trim());
        } catch (Exception e) {
            return def;
        }
    }

    // Current kHz of every core; an offline core has no scaling_cur_freq and reads as 0.
    private static List<Integer> readFrequencies() {
        // Recounted each time, so the list length follows the cpuN folders present now; the cores
        // are taken to be numbered 0 to count minus 1.
        coreCount = countCores();
        List<Integer> freqs = new ArrayList<>();
        for (int i = 0; i < coreCount; i++) {
            freqs.add(readInt(freqPath(i, "scaling_cur_freq"), 0));
        }
        return freqs;
    }

    private static int usagePercent(List<Integer> freqs) {
        if (freqs.isEmpty()) {
            return 0;
        }
        int percent = 0;
        for (int i = 0; i < freqs.size(); i++) {
            // Each core adds its share of its own maximum, truncated: 1,000,000 of 2,000,000 kHz
            // adds 50, and 500,000 of 2,000,000 adds 25.
            percent += freqs.get(i) * 100 / getMaxFreq(i);
        }
        // Averaged over cores and capped at 100: the two cores above give 75 / 2 = 37.
        return Math.min(percent / freqs.size(), 100);
    }

    // Degrees Celsius, -1000 when there is no thermal zone. Most kernels give millidegrees.
    public static int getCpuTemperature() {
        int temp = readInt(System.getProperty("cpu.root", "") + "/sys/class/thermal/thermal_zone0/temp", -1000);
        // Values above 1000 are taken as millidegrees: 45000 becomes 45, while 45 and the -1000
        // default pass through unchanged.
        return temp > 1000 ? temp / 1000 : temp;
    }

    // kHz; never 0, since callers divide by it
    public static int getMaxFreq(int core) {
        // A missing file reads as 1, and a 0 in the file is raised to 1.
        return Math.max(readInt(freqPath(core, "cpuinfo_max_freq"), 1), 1);
    }

    public static int getMaxFreq() {
        // Starts at 0, so with no cores the result is 0.
        int max = 0;
        for (int i = 0; i < coreCount; i++) {
            max = Math.max(max, getMaxFreq(i));
        }
        return max;
    }

    public static int getMinFreq() {
        int min = 0;
        for (int i = 0; i < coreCount; i++) {
            int freq = readInt(freqPath(i, "cpuinfo_min_freq"), 0);
            // The first core seeds the minimum even when its file is missing and reads 0; with no
            // cores the result stays 0.
            if (i == 0 || freq < min) {
                min = freq;
            }
        }
        return min;
    }

    public static int getUsagePercent() {
        return usagePercent(readFrequencies());
    }

    /**
     * Reads everything anew on the calling thread, including a fresh core count.
     */
    public static MarvelModel.CpuInfo getCpuInfo() {
        MarvelModel.CpuInfo info = new MarvelModel.CpuInfo();
        info.freqs = readFrequencies();
        info.name = readCpuName();
        info.temp = getCpuTemperature();
        info.maxFreq = getMaxFreq();
        return info;
    }

    // The "Hardware" line of /proc/cpuinfo (ARM), else "model name" (x86).
    private static String readCpuName() {
        String name = null;
        try (BufferedReader reader = new BufferedReader(new FileReader(System.getProperty("cpu.root", "") + "/proc/cpuinfo"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                int colon = line.indexOf(':');
                if (colon < 0) {
                    continue;
                }
                String key = line.substring(0, colon).trim();
                // A Hardware line wins as soon as it appears; a model name is only a fallback in
                // case no Hardware line follows.
                if (key.equals("Hardware")) {
                    return line.substring(colon + 1).trim();
                }
                // Only the first model name is kept, since x86 repeats it once per processor.
                if (key.equals("model name") && name == null) {
                    name = line.substring(colon + 1).trim();
                }
            }
        } catch (Exception e) {
            // no cpuinfo: fall back below
        }
        // Build.HARDWARE is used when the file has neither key or cannot be read.
        return name != null ? name : Build.HARDWARE;
    }
}
