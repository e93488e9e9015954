/*
 * Hands out one cached MdmConnection that is reused while the same IP set and password are
 * requested, and is closed and replaced when they change. mdmConnectionTypes selects the kind of
 * connection: mock or command based, with any other value falling back to command based. Both
 * public methods are synchronized on the factory, so the connection and the key it was built for
 * always change together.
 */
package com.emc.s3g.scaleio.services.installation;

import com.emc.s3g.scaleio.domain.installation.MdmConnection;
import com.emc.s3g.scaleio.domain.installation.MdmConnectionFactory;
import com.emc.s3g.scaleio.services.GeneralService;
import com.emc.s3g.scaleio.services.RestService;
import com.emc.s3g.scaleio.services.installation.configurators.CommandServiceMdmConnection;
import com.emc.s3g.scaleio.services.installation.configurators.MockMdmConnection;

import java.io.IOException;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

@Service
@Lazy
public class MdmConnectionFactoryImpl implements MdmConnectionFactory {
    @NotNull
    private Logger logger = LoggerFactory.getLogger(getClass());

    @Autowired
    @NotNull
    private MdmConnectionTypes mdmConnectionTypes;

    @NotNull
    @Autowired
    private GeneralService generalService;

    @NotNull
    @Autowired
    private RestService restService;

    /**
     * The cached connection; openConnectionIPs and openConnectionPassword are the key it was built
     * for and are set or cleared together.
     */
    private MdmConnection mdmConnection = null;
    private Set<String> openConnectionIPs = null;
    private String openConnectionPassword = null;

    @NotNull
    @Override
    public synchronized MdmConnection getMdmConnection(@NotNull Set<String> ips, @NotNull String password) {
        // isEqualCollection ignores order, so {a, b} matches {b, a}; the password is non-null
        // whenever the IP set is, because both are assigned together.
        if (openConnectionIPs != null &&
                CollectionUtils.isEqualCollection(ips, openConnectionIPs) &&
                openConnectionPassword.equals(password)) {
            return mdmConnection;
        }

        // The old connection is closed before it is replaced; a close failure is only logged and a
        // new connection is still built.
        if (mdmConnection != null){
            try {
                mdmConnection.close();
            } catch (IOException e) {
                logger.error("Failed to close MdmConnection", e);
            }
        }

        switch (mdmConnectionTypes){
            case MOCK:
                mdmConnection = new MockMdmConnection(ips, generalService.getMockConnectionsFailureFrequency());
                break;
            case COMMAND:
                mdmConnection = new CommandServiceMdmConnection(ips, password, generalService, restService);
                break;
            default:
                logger.error("Unknown value for mdmConnectionTypes {}", mdmConnectionTypes);
                mdmConnection = new CommandServiceMdmConnection(ips, password, generalService, restService);
        }

        // The caller's set is stored as given, so later changes to that set affect the next
        // comparison.
        openConnectionIPs = ips;
        openConnectionPassword = password;
        return mdmConnection;
    }

    @Override
    public synchronized void clearCache() {
        // Clearing the key forces the next getMdmConnection to build a new connection; the field
        // keeps the closed object until then.
        openConnectionIPs = null;
        openConnectionPassword = null;

        try {
            if (mdmConnection != null) {
                mdmConnection.close();
            }
        } catch (IOException e) {
            logger.error("Failed to close MdmConnection", e);
        }
    }
}
