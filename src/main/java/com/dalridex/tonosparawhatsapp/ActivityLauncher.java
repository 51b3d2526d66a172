/*
 * Starts activities through LifecycleHelper, either from a ready intent or from a class name made
 * of the app's package name plus a suffix. A class that extends Activity is launched with
 * CLEAR_TOP. Any other class is created with its no-argument constructor, and each declared method
 * named runIntent is called with the activity. Both launch paths call LifecycleHelper.prepare
 * before LifecycleHelper.execute.
 */
package com.dalridex.tonosparawhatsapp;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ActivityLauncher {
    public static void startIntentActivity(Activity activity, Intent intent) {
        LifecycleHelper.prepare();
        LifecycleHelper.execute(activity, new ActivityIntentRequest(activity, intent));
    }

    public static void launchActivityByName(Activity activity, String classSuffix, String title) {
        // Example: package "com.dalridex.tonosparawhatsapp" with suffix "Audio44073" gives
        // "com.dalridex.tonosparawhatsapp.Audio44073", which Class.forName must then find.
        String className = activity.getPackageName() + "." + classSuffix;
        try {
            Class targetClass = Class.forName(className);
            if(Activity.class.isAssignableFrom(targetClass)) {
                Intent launchIntent = new Intent(activity, targetClass);
                // With CLEAR_TOP, if the target already runs in the task, Android finishes the
                // activities above it and brings it to the front instead of stacking a new copy.
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                LifecycleHelper.prepare();
                LifecycleHelper.execute(activity, new ActivityIntentRequest(activity, launchIntent));
                return;
            }

            // Non-activity classes are instantiated and their runIntent method is invoked
            Object instance = targetClass.newInstance();
            // Every declared method with this name is called, in array order. An exception thrown
            // inside runIntent arrives wrapped in InvocationTargetException and is dropped, so the
            // loop goes on to the next match.
            Method[] methods = targetClass.getDeclaredMethods();
            int count = methods.length;
            int index;
            for(index = 0; index < count; index = index + 1) {
                Method method = methods[index];
                if(method.getName().equals("runIntent")) {
                    try {
                        method.invoke(instance, activity);
                    }
                    catch(InvocationTargetException e) {
                    }
                }
            }

            return;
        }
        catch(ClassNotFoundException e) {
            // An unknown class name launches nothing. It only logs an error naming the class and
            // the title it was requested for.
            StringBuilder message = new StringBuilder("Unknown class '");
            message.append(className);
            message.append("' for '");
            message.append(title);
            message.append("' activity.");
            Log.e("ActivityLauncher", message.toString());
        }
        catch(InstantiationException | IllegalAccessException e) {
        }
    }
}
