package com.belrerel.ad.listener;

public interface AdUtilityListener {
	
	/**
	 * Passed as the type argument of both callbacks; TYPE_REDUCSOCRE means the score is the amount
	 * reduced, not the total.
	 */
	int TYPE_QUERYSCORE = 1;
	int TYPE_REDUCSOCRE = 2;
	/**
	 * after query user's score,realize this method to receive the data.
	 * @param score	if the type is type_queryscore,the score = the true score,otherwise the score = reduced score.
	 * @param type which type data that you want.two value type_queryscore or type_reducscore.
	 */
	public void onReceiveScore(int type,int score);
	
	/**
	 * after query user's score failed,realize this method to receive the data.
	 * @param errorCode  error code.
	 */
	public void onReceiveScoreFailed(int type,int errorCode);
}
