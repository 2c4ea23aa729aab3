/*
 * Builds the platform-neutral dependency container. It maps each service, data, API and utility
 * interface to its default implementation class, then registers two objects built by hand: a
 * configured JSON mapper and a pooled HTTP client. The filled container goes back to the caller,
 * and DefaultBootstrapper wires more types on top of it. By default it wires VoidLog and
 * EmptyPersistenceProviderFactory, which the Android bootstrapper wires again.
 */
package com.tibco.spotfire.metrics.registery;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.tibco.spotfire.metrics.api.ApiManager;
import com.tibco.spotfire.metrics.api.DefaultApiManager;
import com.tibco.spotfire.metrics.api.DefaultJsonHttpCall;
import com.tibco.spotfire.metrics.api.DefaultXmlHttpCall;
import com.tibco.spotfire.metrics.api.JsonHttpCall;
import com.tibco.spotfire.metrics.api.XmlHttpCall;
import com.tibco.spotfire.metrics.api.api1.Api1RequestFactory;
import com.tibco.spotfire.metrics.api.api1.DefaultApi1RequestFactory;
import com.tibco.spotfire.metrics.api.apipushbi4.ApiPushBi4RequestFactory;
import com.tibco.spotfire.metrics.api.apipushbi4.DefaultApiPushBi4RequestFactory;
import com.tibco.spotfire.metrics.api.apitrial.ApiTrialRequestFactory;
import com.tibco.spotfire.metrics.api.apitrial.DefaultApiTrialRequestFactory;
import com.tibco.spotfire.metrics.concurrent.CachedConcurrentService;
import com.tibco.spotfire.metrics.concurrent.CallbackManager;
import com.tibco.spotfire.metrics.concurrent.ConcurrentService;
import com.tibco.spotfire.metrics.concurrent.DefaultCallbackManager;
import com.tibco.spotfire.metrics.datacontext.DataContext;
import com.tibco.spotfire.metrics.datacontext.DefaultDataContext;
import com.tibco.spotfire.metrics.datacontext.cacheprovider.CacheProviderFactory;
import com.tibco.spotfire.metrics.datacontext.cacheprovider.DefaultCacheProviderFactory;
import com.tibco.spotfire.metrics.datacontext.persistenceprovider.EmptyPersistenceProviderFactory;
import com.tibco.spotfire.metrics.datacontext.persistenceprovider.PersistenceProviderFactory;
import com.tibco.spotfire.metrics.eventdispatcher.EventDispatcher;
import com.tibco.spotfire.metrics.eventdispatcher.SynchronousEventDispatcher;
import com.tibco.spotfire.metrics.model.ConnectionManager;
import com.tibco.spotfire.metrics.model.DefaultConnectionManager;
import com.tibco.spotfire.metrics.model.DefaultTempConnectionFactory;
import com.tibco.spotfire.metrics.model.TempConnectionFactory;
import com.tibco.spotfire.metrics.service.CommentService;
import com.tibco.spotfire.metrics.service.ConnectionService;
import com.tibco.spotfire.metrics.service.DefaultCommentService;
import com.tibco.spotfire.metrics.service.DefaultConnectionService;
import com.tibco.spotfire.metrics.service.DefaultFeedService;
import com.tibco.spotfire.metrics.service.DefaultKpiDataRowService;
import com.tibco.spotfire.metrics.service.DefaultKpiService;
import com.tibco.spotfire.metrics.service.DefaultKpiTreeInfoService;
import com.tibco.spotfire.metrics.service.DefaultKpiTrendService;
import com.tibco.spotfire.metrics.service.DefaultReportLinkService;
import com.tibco.spotfire.metrics.service.DefaultUserService;
import com.tibco.spotfire.metrics.service.FeedService;
import com.tibco.spotfire.metrics.service.KpiDataRowService;
import com.tibco.spotfire.metrics.service.KpiService;
import com.tibco.spotfire.metrics.service.KpiTreeInfoService;
import com.tibco.spotfire.metrics.service.KpiTrendService;
import com.tibco.spotfire.metrics.service.ReportLinkService;
import com.tibco.spotfire.metrics.service.UserService;
import com.tibco.spotfire.metrics.simplecontainer.Container;
import com.tibco.spotfire.metrics.simplecontainer.SimpleContainer;
import com.tibco.spotfire.metrics.util.DefaultRandomProvider;
import com.tibco.spotfire.metrics.util.Log;
import com.tibco.spotfire.metrics.util.RandomProvider;
import com.tibco.spotfire.metrics.util.VoidLog;
import com.tibco.spotfire.metrics.util.asynclist.DefaultListAsyncListFactory;
import com.tibco.spotfire.metrics.util.asynclist.ListAsyncListFactory;

import java.util.Date;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

/**
 * Holds no state, so each start call builds a new container, a new JSON mapper and a new HTTP
 * client; calling it twice gives two independent object graphs.
 */
public class CommonBootstrapper implements Bootstrapper {

    @Override
    public Container start() {
        // These wirings give the container only an implementation class, so how and when instances
        // are made is left to SimpleContainer.
        Container container = new SimpleContainer();
        // DefaultBootstrapper wires Log again after this method returns.
        container.wireSingleton(Log.class, VoidLog.class);
        container.wireSingleton(RandomProvider.class, DefaultRandomProvider.class);
        container.wireSingleton(ListAsyncListFactory.class, DefaultListAsyncListFactory.class);
        container.wireSingleton(ConcurrentService.class, CachedConcurrentService.class);
        container.wireSingleton(CallbackManager.class, DefaultCallbackManager.class);
        container.wireSingleton(EventDispatcher.class, SynchronousEventDispatcher.class);
        container.wireSingleton(TempConnectionFactory.class, DefaultTempConnectionFactory.class);
        container.wireSingleton(ConnectionManager.class, DefaultConnectionManager.class);
        container.wireSingleton(CacheProviderFactory.class, DefaultCacheProviderFactory.class);
        // DefaultBootstrapper later wires a GreenDao-based factory for this same type.
        container.wireSingleton(PersistenceProviderFactory.class, EmptyPersistenceProviderFactory.class);
        container.wireSingleton(DataContext.class, DefaultDataContext.class);
        container.wireSingleton(CommentService.class, DefaultCommentService.class);
        container.wireSingleton(ConnectionService.class, DefaultConnectionService.class);
        container.wireSingleton(FeedService.class, DefaultFeedService.class);
        container.wireSingleton(KpiDataRowService.class, DefaultKpiDataRowService.class);
        container.wireSingleton(KpiTrendService.class, DefaultKpiTrendService.class);
        container.wireSingleton(KpiService.class, DefaultKpiService.class);
        container.wireSingleton(KpiTreeInfoService.class, DefaultKpiTreeInfoService.class);
        container.wireSingleton(ReportLinkService.class, DefaultReportLinkService.class);
        container.wireSingleton(UserService.class, DefaultUserService.class);
        container.wireSingleton(JsonHttpCall.class, DefaultJsonHttpCall.class);
        container.wireSingleton(XmlHttpCall.class, DefaultXmlHttpCall.class);
        container.wireSingleton(ApiManager.class, DefaultApiManager.class);
        container.wireSingleton(Api1RequestFactory.class, DefaultApi1RequestFactory.class);
        container.wireSingleton(ApiPushBi4RequestFactory.class, DefaultApiPushBi4RequestFactory.class);
        container.wireSingleton(ApiTrialRequestFactory.class, DefaultApiTrialRequestFactory.class);

        // The factory is configured before the mapper is built, because the mapper creates its
        // parsers from this factory and they inherit its enabled features.
        JsonFactory jsonFactory = new JsonFactory();
        // Lets the parser accept NaN, Infinity and -Infinity as number tokens instead of failing,
        // so a response that contains them still deserializes.
        jsonFactory.enable(JsonParser.Feature.ALLOW_NON_NUMERIC_NUMBERS);

        SimpleModule simpleModule = new SimpleModule("MetricsJsonModule");
        // Every Date target is read through DefaultJsonHttpCall.DateDeserializer instead of
        // Jackson's built-in date handling.
        simpleModule.addDeserializer(Date.class, new DefaultJsonHttpCall.DateDeserializer());
        ObjectMapper objectMapper = new ObjectMapper(jsonFactory);
        objectMapper.registerModule(simpleModule);
        // Wired as this configured instance rather than as a class, so the container's
        // ObjectMapper entry carries the non-numeric feature and the Date module set above.
        container.wireSingleton(ObjectMapper.class, objectMapper);

        // Default parameter set. The same object goes to both the connection manager and the
        // client, so both read one configuration.
        HttpParams params = new BasicHttpParams();
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        // Plain sockets serve http on port 80, and the SSL factory's default serves https on 443.
        // A URL with any other scheme has no socket factory in this registry.
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

        // ThreadSafeClientConnManager pools connections and lets several threads send requests
        // through this one client at once, which matters because a single shared client is
        // registered.
        DefaultHttpClient httpClient = new DefaultHttpClient(new ThreadSafeClientConnManager(params, schemeRegistry), params);

        // Registered as a ready instance, so the connection manager built above is the one behind
        // the HttpClient entry.
        container.wireSingleton(HttpClient.class, httpClient);

        return container;
    }
}
