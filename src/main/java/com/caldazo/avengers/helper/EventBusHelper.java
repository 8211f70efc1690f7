/*
 * Names the kinds of app-wide message and defines a message object that pairs one kind with an
 * optional payload. The one-argument constructor leaves data null.
 */
package com.caldazo.avengers.helper;

public class EventBusHelper {

    public enum Type {
        SYNC_ALL,
        FLOAT_DESKTOP_SWITCH,
        FLOAT_DESKTOP_STYLE,
        FLOAT_DESKTOP_TRANS,
        FLOAT_STATUS_SWITCH,
        FLOAT_STATUS_STYLE,
        FLOAT_STATUS_TRANS,
        THEME_SWITCH,
        TEMP_SWITCH,
        SAVE_SWITCH,
        MODE_SWITCH,
        POWER_SETTING_CHANGE,
        CLEAN_ITEM_CHECK,
        BOOST_COMPLETE,
        BOOST_SCAN,
        FLOAT_BUTTON_SHOW,
        FLOAT_BUTTON_HIDE,
        PERMISSION_REQUEST
    }

    public static class EventMessage {
        public Type type;
        /**
         * Typed as Object, so a receiver casts it to whatever the sender put there for that type.
         */
        public Object data;

        public EventMessage(Type type) {
            this(type, null);
        }

        public EventMessage(Type type, Object data) {
            this.type = type;
            this.data = data;
        }
    }
}
