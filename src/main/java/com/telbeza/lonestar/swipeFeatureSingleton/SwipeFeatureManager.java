package com.telbeza.lonestar.swipeFeatureSingleton;

/**
 * Only the type is used (HomeActivity keeps an unset field of it); the swipe-to-surf setting
 * itself is stored through SharedPreferanceManager.
 */
public class SwipeFeatureManager {
}
