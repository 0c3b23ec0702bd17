/*
 * Host stand-in: Robolectric's shadow of LocalActivityManager. Inside Robolectric the framework's
 * own startActivity fails, so this one runs the embedded screens through Robolectric's
 * ActivityController instead: the child gets the group as its parent and the id as its embedded
 * id, is created, started and resumed (not made visible, so the group can show its decor view),
 * and a later start under the same id resumes the same child, as on a device. Listed in
 * robolectric.properties.
 */
package stub;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(LocalActivityManager.class)
public class ShadowLocalActivityManager {
	@RealObject
	private LocalActivityManager realManager;
	private final Map<String, ActivityController<? extends Activity>> children =
			new LinkedHashMap<String, ActivityController<? extends Activity>>();
	private String currentId;

	@Implementation
	protected Window startActivity(String id, Intent intent) {
		ActivityController<? extends Activity> child = children.get(id);
		if (currentId != null && !currentId.equals(id)) {
			children.get(currentId).pause();
		}
		if (child == null) {
			child = Robolectric.buildActivity(activityClass(intent), intent);
			Activity group = (Activity) getField(LocalActivityManager.class, realManager, "mParent");
			setField(Activity.class, child.get(), "mParent", group);
			// Robolectric's own Activity shadow answers getParent() from a parent of its own.
			Shadows.shadowOf(child.get()).setParent(group);
			setField(Activity.class, child.get(), "mEmbeddedID", id);
			children.put(id, child);
			child.create().start().postCreate(null).resume();
		} else if (!id.equals(currentId)) {
			child.resume();
		}
		currentId = id;
		return child.get().getWindow();
	}

	@Implementation
	protected Activity getCurrentActivity() {
		return currentId == null ? null : children.get(currentId).get();
	}

	@Implementation
	protected Activity getActivity(String id) {
		ActivityController<? extends Activity> child = children.get(id);
		return child == null ? null : child.get();
	}

	@Implementation
	protected void dispatchResume() {
		if (currentId != null) {
			children.get(currentId).resume();
		}
	}

	@Implementation
	protected void dispatchPause(boolean finishing) {
		// finishing is ignored here, while the framework's LocalActivityManager records it.
		if (currentId != null) {
			children.get(currentId).pause();
		}
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> activityClass(Intent intent) {
		try {
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalArgumentException(e);
		}
	}

	private static Object getField(Class<?> owner, Object target, String name) {
		try {
			Field field = owner.getDeclaredField(name);
			field.setAccessible(true);
			return field.get(target);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void setField(Class<?> owner, Object target, String name, Object value) {
		try {
			Field field = owner.getDeclaredField(name);
			field.setAccessible(true);
			field.set(target, value);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
