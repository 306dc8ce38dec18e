// Stand-in for the host: com.cobblemon.mod.common.api.events.Cancelable
package com.cobblemon.mod.common.api.events;

/** Base of the events a subscriber may cancel; whoever emitted the event reads isCanceled() afterwards. */
public abstract class Cancelable {
    private boolean canceled;

    public void cancel() {
        canceled = true;
    }

    public boolean isCanceled() {
        return canceled;
    }
}
