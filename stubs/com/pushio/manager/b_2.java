package com.pushio.manager;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the Push IO SDK's manager (the push service can't be had here). It keeps the
 * names the app calls (L = getInstance, qd = ensure registration, qk = is registered,
 * aO/aP = register/unregister a category, qh = registered categories, a = register a list) and
 * keeps the categories in the app's preferences; nothing is sent to a push server.
 */
public class b_2 {

    /** Result key and "handled" value a receiver puts into its broadcast's result extras. */
    public static final String acR = "com.pushio.manager.result";
    public static final int acU = 1;

    private static b_2 instance;
    private final SharedPreferences prefs;

    private b_2(Context context) {
        prefs = context.getSharedPreferences("pushio", Context.MODE_PRIVATE);
    }

    public static synchronized b_2 L(Context context) {
        if (instance == null) {
            instance = new b_2(context.getApplicationContext());
        }
        return instance;
    }

    public void qd() {
        prefs.edit().putBoolean("registered", true).commit();
    }

    public boolean qk() {
        return prefs.getBoolean("registered", false);
    }

    public void aO(String category) {
        if (category != null) {
            Set<String> set = new LinkedHashSet<>(qh());
            set.add(category);
            save(set);
        }
    }

    public void aP(String category) {
        Set<String> set = new LinkedHashSet<>(qh());
        set.remove(category);
        save(set);
    }

    public List<String> qh() {
        return new ArrayList<>(prefs.getStringSet("categories", new LinkedHashSet<String>()));
    }

    public void a(List<String> categories, boolean replace) {
        Set<String> set = new LinkedHashSet<>(replace ? new ArrayList<String>() : qh());
        set.addAll(categories);
        save(set);
    }

    private void save(Set<String> set) {
        prefs.edit().putStringSet("categories", set).commit();
    }
}
