/*
 * Resolves a class name inside the app's package and acts on it. A subclass of Activity is started
 * through NavigationHelper. Any other class is created with its no-argument constructor, and each
 * method it declares named runIntent is called with the activity. A class that can't be found,
 * accessed or instantiated is ignored.
 */
package com.melroto.nabawya;

import android.app.Activity;
import android.content.Intent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ActivityLauncher {
    public static void launchActivityByName(Activity preferencesActivity, String className, String element) {
        // Example: package com.melroto.nabawya and className "Audio153064" give
        // com.melroto.nabawya.Audio153064.
        String name = preferencesActivity.getPackageName() + '.' + className;

        try {
            Class klass = Class.forName(name);

            if (Activity.class.isAssignableFrom(klass)) {
                Intent intent = new Intent(preferencesActivity, klass);
                // If the target activity is already in the task, the activities above it are
                // closed rather than a new copy being stacked on top.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                NavigationHelper.prepare();
                NavigationHelper.launch(preferencesActivity, new ActivityStarter(preferencesActivity, intent));
            } else {
                Object object = klass.newInstance();
                // Only methods declared by the class itself are searched, not inherited ones, and
                // every overload named runIntent is invoked.
                Method[] methods = klass.getDeclaredMethods();

                for (Method method : methods) {
                    if (method.getName().equals("runIntent")) {
                        try {
                            // Each matching method receives the activity as its single argument;
                            // an exception thrown inside it is printed.
                            method.invoke(object, preferencesActivity);
                        } catch (InvocationTargetException e) {
                            e.getCause().printStackTrace();
                        }
                    }
                }
            }
        } catch (ClassNotFoundException e) {
            // An unknown class is ignored.
        } catch (IllegalAccessException ignored) {
        } catch (InstantiationException ignored) {
        }
    }
}
