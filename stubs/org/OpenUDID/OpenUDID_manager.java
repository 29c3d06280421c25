// Stand-in for the OpenUDID library's manager: one random id for this process, ready at once.
package org.OpenUDID;

import java.util.UUID;

public class OpenUDID_manager {
    private static final String OPEN_UDID = UUID.randomUUID().toString();

    public static boolean isInitialized() {
        return true;
    }

    public static String getOpenUDID() {
        return OPEN_UDID;
    }
}
