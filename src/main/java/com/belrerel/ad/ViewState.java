package com.belrerel.ad;

/**
 * 广告视图的状态，小写后作为 state 传给网页
 */
public enum ViewState {
	/**
	 * The page sees these names lowercased, so renaming a constant changes what the page receives.
	 */
	DEFAULT, RESIZED, EXPANDED, HIDDEN, CLOSE
}
