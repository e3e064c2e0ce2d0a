// Stand-in for umeng analytics' MobclickAgent: 8.0.0 needs umeng's common sdk, whose classes (version 51, no
// stack map frames) the JVM refuses to load. The screens only report resume and pause to it.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
