// Stand-in for the host: what the mod shows (chat, action bar, feedback, payloads, page scripts), one line each.
package standin;

import java.util.ArrayList;
import java.util.List;

/** Prints each line the mod sends to standard output and keeps it, so that the console's API can hand it on. */
public final class Output {
    private static final List<String> LINES = new ArrayList<>();

    private Output() {
    }

    public static synchronized void line(String text) {
        System.out.println(text);
        LINES.add(text);
    }

    /** The lines printed since the last call, then forgets them. */
    public static synchronized List<String> drain() {
        List<String> out = new ArrayList<>(LINES);
        LINES.clear();
        return out;
    }
}
