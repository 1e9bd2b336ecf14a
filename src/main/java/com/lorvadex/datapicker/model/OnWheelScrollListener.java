package com.lorvadex.datapicker.model;

/** 
 * Wheel scrolled listener interface.
 * <p>
 * It is called when wheel is scrolling and when it becomes fixed. Y
 * ou can use it to lock/unlock some UI action. For example, you can 
 * lock "back" button when wheel is scrolling to avoid activity closing 
 * while wheel is still scrolling. 
 */
public interface OnWheelScrollListener {
    /**
     * Callback method to be invoked when scrolling started.
     * @param wheel the wheel view whose state has changed.
     */
    void onScrollingStarted(WheelView wheel);
    
    /**
     * Callback method to be invoked when scrolling ended.
     * @param wheel the wheel view whose state has changed.
     */
    void onScrollingFinished(WheelView wheel);
}
