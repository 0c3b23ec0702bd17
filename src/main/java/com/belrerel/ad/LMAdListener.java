package com.belrerel.ad;

/**
 * 广告请求事件的回调接口
 */
public interface LMAdListener {
	
	/**
	 * 广告成功返回的回调
	 * @param view ImmobView对象
	 */
	public void onAdReceived(ImmobView view);

    /**
     * 广告获取失败时的回调
     * @param view ImmobView对象
     * @param code 错误码
     */
	public void onFailedToReceiveAd(ImmobView view, int code);

    /**
     * 用户点击广告离开应用时回调
     * @param view ImmobView对象
     */
	public void onLeaveApplication(ImmobView view);

    /**
     * 广告展示全屏页面时回调
     * @param view ImmobView对象
     */
	public void onPresentScreen(ImmobView view);

    /**
     * 广告全屏页面关闭时回调
     * @param view ImmobView对象
     */
	public void onDismissScreen(ImmobView view);
}
