// Stand-in for xUtils 2 (not served by any registry), written from this app's calls.
package com.lidroid.xutils.view.annotation.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Method(AdapterView, View, int, long) called when an item of one of these lists is clicked. */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface OnItemClick {
	/**
	 * There is no parentId here, unlike xUtils, so list ids are only looked up under the root
	 * view.
	 */
	int[] value();
}
