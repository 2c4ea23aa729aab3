/*
 * Builds the Android container. It runs the common bootstrapper first, then wires Android-specific
 * types onto the same keys: an AndroidLog bound to the given Context, a GreenDao persistence
 * factory and a newly built HTTP client. It also wires the Context itself when one is supplied.
 */
package com.tibco.spotfire.metrics.registry;

import android.content.Context;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.tibco.spotfire.metrics.concurrent.CachedConcurrentService;
import com.tibco.spotfire.metrics.concurrent.ConcurrentService;
import com.tibco.spotfire.metrics.datacontext.persistenceprovider.PersistenceProviderFactory;
import com.tibco.spotfire.metrics.eventdispatcher.EventDispatcher;
import com.tibco.spotfire.metrics.eventdispatcher.SynchronousEventDispatcher;
import com.tibco.spotfire.metrics.persistence.core.GreenDaoPersistenceProviderFactory;
import com.tibco.spotfire.metrics.registery.Bootstrapper;
import com.tibco.spotfire.metrics.registery.CommonBootstrapper;
import com.tibco.spotfire.metrics.simplecontainer.Container;
import com.tibco.spotfire.metrics.util.AndroidLog;
import com.tibco.spotfire.metrics.util.DefaultRandomProvider;
import com.tibco.spotfire.metrics.util.Log;
import com.tibco.spotfire.metrics.util.RandomProvider;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

public class DefaultBootstrapper implements Bootstrapper {

    @Override
    public Container start() {
        // The no-argument form passes a null Context, so AndroidLog receives null and no Context
        // entry is wired.
        return start(null);
    }

    public Container start(Context context) {
        // Every type wired below, except Context, was already wired by CommonBootstrapper; which
        // registration applies depends on how Container treats a repeated wiring.
        Container container = new CommonBootstrapper().start();
        container.wireSingleton(Log.class, new AndroidLog(context));
        container.wireSingleton(RandomProvider.class, DefaultRandomProvider.class);
        container.wireSingleton(ConcurrentService.class, CachedConcurrentService.class);
        container.wireSingleton(EventDispatcher.class, SynchronousEventDispatcher.class);
        container.wireSingleton(PersistenceProviderFactory.class, GreenDaoPersistenceProviderFactory.class);
        container.wireSingleton(ObjectMapper.class, ObjectMapper.class);

        // Builds a second client the same way as the common one: pooled thread-safe connections,
        // with http on 80 and https on 443.
        HttpParams params = new BasicHttpParams();
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

        DefaultHttpClient httpClient = new DefaultHttpClient(new ThreadSafeClientConnManager(params, schemeRegistry), params);

        container.wireSingleton(HttpClient.class, httpClient);
        // Skipping the wiring on null leaves Context absent from the container instead of mapped
        // to null.
        if (context != null) {
            container.wireSingleton(Context.class, context);
        }
        return container;
    }
}
