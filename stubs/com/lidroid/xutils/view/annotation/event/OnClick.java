// Stand-in for xUtils 2 (not served by any registry), written from this app's calls.
package com.lidroid.xutils.view.annotation.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Method(View) called when a view with one of these ids is clicked. */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface OnClick {
	/**
	 * There is no parentId here, unlike xUtils, so ids are only looked up under the root view.
	 */
	int[] value();
}
