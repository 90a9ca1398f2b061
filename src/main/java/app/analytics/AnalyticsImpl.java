/*
 * Lazily creates one process-wide Analytics that wraps an AppMeasurementSdk, using double-checked
 * locking. getInstance checks its arguments, then builds a Bundle under the class lock. When the
 * config reports data collection as configured, it subscribes to AnalyticsRegistrar events and
 * stores the default-enabled flag under dataCollectionDefaultEnabled. The bundle goes to zzef.zzg
 * with the context, and the SDK returned by zzd() is wrapped. Later calls return the stored
 * instance and ignore their arguments.
 */
package app.analytics;

import android.content.Context;
import android.os.Bundle;

import app.core.CollectionConfig;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.measurement.zzef;
import com.google.android.gms.measurement.api.AppMeasurementSdk;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.core.AnalyticsRegistrar;
import app.components.ComponentRegistry;

public class AnalyticsImpl implements Analytics {

    /**
     * The field is volatile so that a thread seeing it non-null without the lock also sees a fully
     * constructed object.
     */
    private static volatile Analytics instance;
    final AppMeasurementSdk sdk;
    final Map cache;

    AnalyticsImpl(AppMeasurementSdk appMeasurementSdk) {
        Preconditions.checkNotNull(appMeasurementSdk);
        this.sdk = appMeasurementSdk;
        this.cache = new ConcurrentHashMap();
    }

    public static Analytics getInstance(CollectionConfig collectionConfig, Context context, ComponentRegistry componentRegistry) {
        Preconditions.checkNotNull(collectionConfig);
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(componentRegistry);
        Preconditions.checkNotNull(context.getApplicationContext());
        if (instance == null) {
            synchronized(AnalyticsImpl.class) {
                // Rechecked under the lock so that threads passing the first test together create
                // only one instance.
                if (instance == null) {
                    Bundle bundle = new Bundle(1);
                    if (collectionConfig.isDataCollectionConfigured()) {
                        componentRegistry.subscribe(AnalyticsRegistrar.class, Runnable::run, event -> {
                            throw null;
                        });
                        bundle.putBoolean("dataCollectionDefaultEnabled", collectionConfig.isDataCollectionDefaultEnabled());
                    }

                    instance = new AnalyticsImpl(zzef.zzg(context, null, null, null, bundle).zzd());
                }
            }
        }

        return instance;
    }
}
