package com.zenromex.tafaolbehafez.Entities;

/**
 * Answer of the IP-check server's is_valid call.
 */
public class CheckIP {
    private boolean is_valid;

    public boolean isIs_valid() {
        return is_valid;
    }
}
