package de.renmezo.seventv.core.modules;

import de.obvovan.myvideo.R;
import de.renmezo.seventv.core.MegaApplication;

import net.hockeyapp.android.b_2;
import net.hockeyapp.android.c_2;

public class HockeyAppInitializer {
    private final MegaApplication application;

    public HockeyAppInitializer(MegaApplication application) {
        this.application = application;
    }

    public void init() {
        // Passes the app id from resources; the anonymous c_2 always returns true from wj().
        b_2.a(application, application.getString(R.string.hockey_app_id), new c_2() {
            @Override
            public boolean wj() {
                return true;
            }
        });
    }
}
