package com.dorrevik.j2me.smspack.views;

/**
 * 付费回调接口
 * 
 */
public interface PayedCallback {
	/**
	 * 付费完成回调
	 */
	public void onPayed(boolean success);
	
}
