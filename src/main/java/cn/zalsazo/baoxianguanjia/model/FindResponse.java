/*
 * Serializable value holder pairing a title with a URL in public fields.
 */
package cn.zalsazo.baoxianguanjia.model;

import java.io.Serializable;

public class FindResponse implements Serializable {
	private static final long serialVersionUID = -1737587783882081979L;
	public String title;
	public String url;
}
