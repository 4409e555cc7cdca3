/*
 * A result type with no fields; every instance prints as EventSystemServiceProcessListData{}.
 */
package com.brisatia.systemservices;

public final class EventSystemServiceProcessListData {
    @Override
    public String toString() {
        return "EventSystemServiceProcessListData{" +
                "}";
    }
}
