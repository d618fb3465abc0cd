/*
 * Working replacement of the EaseMob chat SDK 2.x event (com.easemob.EMNotifierEvent), written
 * from the app's callers: what happened, and the message (or list of messages) it is about.
 */
package com.easemob;

public class EMNotifierEvent {

    public enum Event {
        EventNewMessage, EventOfflineMessage, EventDeliveryAck, EventReadAck, EventConversationListChanged
    }

    private final Event event;
    private final Object data;

    public EMNotifierEvent(Event event, Object data) {
        this.event = event;
        this.data = data;
    }

    public Event getEvent() {
        return event;
    }

    public Object getData() {
        return data;
    }
}
