// Stand-in for xUtils 2 (not served by any registry), written from this app's calls.
package com.lidroid.xutils.view.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Field to be set to the view with this id by ViewUtils.inject. */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewInject {
	/**
	 * There is no parentId here, unlike xUtils, so views are only looked up under the root view.
	 */
	int value();
}
