/*
 * Turns analytics events into breadcrumb strings and hands them to a single registered consumer.
 * register stores the consumer, and each later logEvent call serializes the event name and every
 * bundle entry into a JSON object. That JSON is passed to the consumer with a fixed prefix in
 * front. Events logged before any consumer is registered are dropped silently.
 */
package app.analytics.breadcrumbs;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import handlers.BreadcrumbConsumer;
import handlers.BreadcrumbProvider;
import logging.LogWriter;

public class BreadcrumbAnalyticsReceiver implements EventReceiver, BreadcrumbProvider {

    private BreadcrumbConsumer receiver;

    /**
     * Example: name "click" with a bundle holding id=5 gives an object whose "name" is "click" and
     * whose "parameters" object holds "id": 5.
     */
    private static String serializeEvent(String str, Bundle bundle) throws JSONException {
        JSONObject event = new JSONObject();
        JSONObject parameters = new JSONObject();
        for (String key : bundle.keySet()) {
            parameters.put(key, bundle.get(key));
        }
        event.put("name", str);
        event.put("parameters", parameters);
        return event.toString();
    }

    @Override
    public void register(BreadcrumbConsumer consumer) {
        this.receiver = consumer;
        LogWriter.get().debug("Registered Firebase Analytics event receiver for breadcrumbs");
    }

    @Override
    public void logEvent(String str, Bundle bundle) {
        // Reads the field once, so the null check and the call always use the same consumer
        // reference.
        BreadcrumbConsumer current = this.receiver;
        if (current != null) {
            try {
                current.accept("$A$:" + serializeEvent(str, bundle));
            } catch (JSONException unused) {
                LogWriter.get().warn("Unable to serialize Firebase Analytics event to breadcrumb.");
            }
        }
    }
}
