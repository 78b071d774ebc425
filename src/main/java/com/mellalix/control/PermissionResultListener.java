/*
 * Relays the callbacks of RegistroActividadesFragment's location permission request: a calls the
 * owner's U0 with its context, b fetches one location and starts updates, and c shows the
 * permission dialog.
 */
package com.mellalix.control;

import c.k.a.c_2;

public class PermissionResultListener implements c_2 {
    public final RegistroActividadesFragment owner;

    public PermissionResultListener(RegistroActividadesFragment registroActividadesFragment) {
        owner = registroActividadesFragment;
    }

    @Override
    public void a() {
        owner.U0(owner.context);
    }

    @Override
    public void b() {
        RegistroActividadesFragment.refreshLocationAfterPermission(owner);
        owner.startLocationUpdates();
    }

    @Override
    public void c() {
        RegistroActividadesFragment.showLocationPermissionDialog(owner);
    }
}
