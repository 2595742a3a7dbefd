package com.garveno.client;

import android.app.Application;
import android.content.Context;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.garveno.client.utils.AnalyticsTracker;

import telephony.PhoneInfo;

/**
 * The application: keeps the application context for the app's singletons and starts the phone
 * info, analytics, the image pipeline and crash reporting.
 */
public class GarvenoApplication extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        PhoneInfo.INSTANCE.initialize();
        AnalyticsTracker.INSTANCE.initialize();
        // Java memory chunks and the Java transcoder: the pipeline needs no native library.
        ImagePipelineConfig config = ImagePipelineConfig.newBuilder(this)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER)
                .build();
        Fresco.initialize(this, config);
        HockeyAppManager.configCrashManager(this);
    }

    /** The application context, set once the application is created. */
    public static Context getContext() {
        return context;
    }

    /** HTTP logging of the API client: off in this release build. */
    public static boolean isLoggingEnabled() {
        return false;
    }

    /** When true, the friend finder never counts a sync as the first run; it always counts here. */
    public static boolean isFirstRunCheckDisabled() {
        return false;
    }
}
