package com.belrerel.jiangwen.common.base;

import android.app.ActivityGroup;

/**
 * Base of the app's activity groups, which host their pages through the local activity manager.
 */
public class BaseActivityGroup extends ActivityGroup {
}
