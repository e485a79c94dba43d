package cn.zalsazo.baoxianguanjia.view;

/**
 * Page indicator for a ViewFlow. It also receives page switch events as a ViewSwitchListener.
 */
public interface FlowIndicator extends ViewFlow.ViewSwitchListener {

	/**
	 * Set the current ViewFlow. This method is called by the ViewFlow when the
	 * Indicator is attached to it. At this point the size of the Views contained
	 * within the ViewFlow are not yet determined.
	 * 
	 * Note: ViewFlow.setFlowIndicator calls this method on the supplied
	 * indicator.
	 * 
	 * @param view
	 */
	public void setViewFlow(ViewFlow view);

	/**
	 * 
	 * @param h
	 *            Current horizontal scroll origin.
	 * @param v
	 *            Current vertical scroll origin.
	 * @param oldh
	 *            Previous horizontal scroll origin.
	 * @param oldv
	 *            Previous vertical scroll origin.
	 */
	public void onScrolled(int h, int v, int oldh, int oldv);

}
