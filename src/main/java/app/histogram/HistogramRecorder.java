package app.histogram;

import com.yandex.div.histogram.HistogramBridge;

import java.util.concurrent.TimeUnit;

public abstract class HistogramRecorder {

    /**
     * Records a time value to the named histogram through the given bridge.
     */
    public static void recordTime(HistogramBridge histogramBridge,
                                  String name, long min, long max, long numberOfBuckets,
                                  TimeUnit k, int value) {
        // The int value is widened to long. min, max and value are all in unit k.
        histogramBridge.recordTimeHistogram(name, min, max, numberOfBuckets, k, (long)value);
    }

}
