package com.melroto.nabawya;

import android.app.Service;
import android.os.Binder;

/**
 * Local binder that hands a bound client the service instance itself.
 */
public final class ServiceBinder extends Binder {
    private final Service service;

    public ServiceBinder(Service service) {
        this.service = service;
    }

    public Service getService() {
        // Only clients in the same process get this object itself.
        return service;
    }
}
