package com.elneren.calldatatracker.networkstatdata.ui;

import com.elneren.calldatatracker.R;

public final class InterfaceIconResolver {

    /**
     * Resolves icon resource for interface.
     *
     * @param interfaceName the name of interface to resolve icon.
     * @return resource id.
     */
    public static int resolveIcon(String interfaceName) {
        // Matching is by case-sensitive prefix, except that both "eth" and "Eth" match. Any
        // unmatched name gets the phone icon. interfaceName must not be null.
        int resource = R.mipmap.nwstatphone;

        if(interfaceName.startsWith("tiwlan") || interfaceName.startsWith("wl0.1") || interfaceName.startsWith("wlan")) {
            resource = R.mipmap.nwstatwifi;
        } else if(interfaceName.startsWith("rmnet") || interfaceName.startsWith("pdp")) {
            resource = R.mipmap.nwstatphone;
        } else if(interfaceName.startsWith("eth") || interfaceName.startsWith("Eth")) {
            resource = R.mipmap.interface_type_ethernet;
        }

        return resource;
    }
}
