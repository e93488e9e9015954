package com.emc.s3g.scaleio.services.installation.connectors;

import org.junit.Test;

/**
 * WMI needs a Windows host, so its jobs are not run here: the class loads, reading its script.
 */
public class WMINodeConnectionTest {

    @Test
    public void classLoadsWithItsScript() throws ClassNotFoundException {
        Class.forName(WMINodeConnection.class.getName(), true, getClass().getClassLoader());
    }
}
