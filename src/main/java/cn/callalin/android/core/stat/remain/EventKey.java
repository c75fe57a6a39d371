/*
 * Immutable pairing of an event id and an event name; two keys are equal when both fields match by
 * String.equals.
 */
package cn.callalin.android.core.stat.remain;

class EventKey {

    public final String id;
    public final String name;

    public EventKey(String id, String name) {
        this.id = id;
        this.name = name;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof EventKey) {
            EventKey oth = (EventKey) o;
            return this.id.equals(oth.id) && this.name.equals(oth.name);
        }
        return false;
    }

}
