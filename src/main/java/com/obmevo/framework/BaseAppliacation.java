package com.obmevo.framework;

import android.app.Application;

/**
 * Application base of the framework (the name's spelling is the one the app uses). App adds all
 * of its own state on top of it.
 */
public class BaseAppliacation extends Application {
}
