/*
 * Posts events to the API, either one at a time or in batches, and deletes the stored copy of each
 * event the API accepted. send does the posting and cleanup for both entry points; process reports
 * the outcome, while processList discards it.
 */
package com.brisatia.systemservice;

import com.snapchat.djinni.NativeObjectManager;
import com.brisatia.core.ApiClient;
import com.brisatia.core.RecordJson;
import com.brisatia.domain.Event;
import com.brisatia.domain.Response;
import com.brisatia.repository.EventRepository;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class EventSystemService {

    /**
     * Wraps the single event in a list so it goes through the same send and cleanup as a batch.
     */
    public static EventSystemServiceProcessData process(Event event) {
        ArrayList<Event> events = new ArrayList<>();
        events.add(event);
        Response response = send(events);
        // processed mirrors the Response's success flag; nothing else decides it.
        return new EventSystemServiceProcessData(response, response.getSuccess());
    }

    public static EventSystemServiceProcessListData processList(ArrayList<Event> eventlist,
            int distributionFrequency) {
        // Sent in batches of at most distributionFrequency events; a failed batch stays stored.
        int batch = Math.max(1, distributionFrequency);
        // Example: 5 events with distributionFrequency 2 give batches 0–1, 2–3 and 4. A frequency
        // of 0 or below is raised to 1, so the loop always advances.
        for (int i = 0; i < eventlist.size(); i += batch) {
            // subList is a view of eventlist, so it is copied into the ArrayList that send
            // expects; each batch's Response is ignored.
            send(new ArrayList<>(eventlist.subList(i, Math.min(eventlist.size(), i + batch))));
        }
        return new EventSystemServiceProcessListData();
    }

    /**
     * Posts the events to the API; the stored copies of those it took are removed, so none is
     * sent twice. Used for the customer's consumption reports too.
     */
    static Response send(ArrayList<Event> events) {
        JSONArray list = new JSONArray();
        for (Event event : events) {
            list.put(RecordJson.toJson(event));
        }
        // The body carries all the events as one JSON array under "events".
        ApiClient.Result result = ApiClient.post("/events", ApiClient.body("events", list));
        if (result.response.getSuccess()) {
            for (Event event : events) {
                // Only ids above 0 are passed to removeById; an event with id 0 or below is left
                // alone.
                if (event.getId() > 0) EventRepository.removeById(event.getId());
            }
        }
        return result.response;
    }

    public static final class CppProxy extends EventSystemService {
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private final long nativeRef;

        private CppProxy(long nativeRef) {
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
            NativeObjectManager.register(this, nativeRef);
        }

        public static native void nativeDestroy(long nativeRef);
    }
}
