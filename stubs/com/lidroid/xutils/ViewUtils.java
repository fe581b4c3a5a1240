// Stand-in for xUtils 2 (not served by any registry), written from this app's calls.
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Sets the handler's @ViewInject fields to the views found under a root view and wires its
 * @OnClick and @OnItemClick methods (any access) as listeners. The handler's class and its
 * superclasses are read, up to the first android or java class.
 */
public class ViewUtils {
	public static void inject(Activity activity) {
		inject(activity, activity.getWindow().getDecorView());
	}

	public static void inject(View view) {
		inject(view, view);
	}

	public static void inject(final Object handler, View root) {
		for (Class<?> c = handler.getClass(); !c.getName().startsWith("android.")
				&& !c.getName().startsWith("java."); c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				ViewInject vi = f.getAnnotation(ViewInject.class);
				if (vi != null) {
					f.setAccessible(true);
					try {
						f.set(handler, root.findViewById(vi.value()));
					} catch (IllegalAccessException e) {
						throw new RuntimeException(e);
					}
				}
			}
			for (final Method m : c.getDeclaredMethods()) {
				m.setAccessible(true);
				OnClick click = m.getAnnotation(OnClick.class);
				if (click != null) {
					for (int id : click.value()) {
						View v = root.findViewById(id);
						if (v != null) {
							v.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									call(m, handler, v);
								}
							});
						}
					}
				}
				OnItemClick item = m.getAnnotation(OnItemClick.class);
				if (item != null) {
					for (int id : item.value()) {
						AdapterView<?> v = (AdapterView<?>) root.findViewById(id);
						if (v != null) {
							v.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
									call(m, handler, parent, view, position, id);
								}
							});
						}
					}
				}
			}
		}
	}

	private static void call(Method m, Object handler, Object... args) {
		try {
			m.invoke(handler, args);
		} catch (InvocationTargetException e) {
			Throwable t = e.getCause();
			throw t instanceof RuntimeException ? (RuntimeException) t : new RuntimeException(t);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
}
