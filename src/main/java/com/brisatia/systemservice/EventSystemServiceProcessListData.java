package com.brisatia.systemservice;

/**
 * Empty result of processList; batch outcomes are not carried back.
 */
public final class EventSystemServiceProcessListData {

    public EventSystemServiceProcessListData() {
    }

    @Override
    public String toString() {
        return "EventSystemServiceProcessListData{"
                + "}";
    }
}
