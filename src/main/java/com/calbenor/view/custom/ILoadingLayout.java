package com.calbenor.view.custom;

/**
 * Contract for a pull-to-refresh loading view: it takes state changes and pull distance, and
 * reports its current state and content size.
 */
public interface ILoadingLayout {
	public enum State {

		/**
		 * 刚结束的状态
		 */
		NONE,

		/**
		 * 回归到初始位置。
		 */
		RESET,

		/**
		 * 正在向下拉动刷新的状态
		 */
		PULL_TO_REFRESH,

		/**
		 * 下拉到超出刷新位置，松开手执行刷新。
		 */
		RELEASE_TO_REFRESH,

		/**
		 * 正在刷新
		 */
		REFRESHING,

		/**
		 * 加载中
		 * 
		 * @deprecated 建议使用 {@link #REFRESHING}
		 */
		@Deprecated
		LOADING,

		/**
		 * 没有数据
		 */
		NO_MORE_DATA;
	}

	/**
	 * 设置当前状态
	 */
	public void setState(State state);

	/**
	 * Callback when Pull Event
	 * 
	 * @param scrollDistance
	 */
	public abstract void onPull(float scrollDistance);


	/**
	 * Get the size of loadingView.
	 */
	public abstract int getContentSize();

	public abstract State getState();


}
