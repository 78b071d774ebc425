package app.events;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.mellalix.control.DrawerActivity;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;

/**
 * Parse get callback. It delivers the fetched object or error, with the switch to update, to the
 * drawer's bindActiveSwitch.
 */
public final class DrawerSwitchCallback implements GetCallback {
    public final DrawerActivity drawer;
    public final SwitchMaterial switchView;

    public DrawerSwitchCallback(DrawerActivity drawer, SwitchMaterial switchView) {
        this.drawer = drawer;
        this.switchView = switchView;
    }

    public final void done(ParseObject parseObject, ParseException parseException) {
        drawer.bindActiveSwitch(switchView, parseObject, parseException);
    }

    @Override
    public final void done(Object result, Throwable error) {
        done((ParseObject) result, (ParseException) error);
    }
}
