/*
 * Checks that OperationService refuses a second operation while one is set, and that it falls back
 * to idle once the running work ends. The test marks a query as the current operation and starts a
 * NodeQueryCommand. It then expects an install to be refused with NOT_IDLE, and polls until the
 * operation is idle again.
 */
package com.emc.s3g.scaleio.services.installation;

import com.emc.s3g.scaleio.domain.installation.InstallationErrorCode;
import com.emc.s3g.scaleio.domain.installation.InstallationRuntimeException;
import com.emc.s3g.scaleio.domain.installation.MockSystemNode;
import com.emc.s3g.scaleio.domain.installation.NodeConnectionFactory;
import com.emc.s3g.scaleio.domain.installation.NodeCredentials;
import com.emc.s3g.scaleio.domain.installation.Operation;
import com.emc.s3g.scaleio.domain.installation.commands.NodeQueryCommand;

import java.io.IOException;
import java.util.Collections;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/**
 * The exclusive-operation guard as the program starts it.
 */
public class OperationServiceTest {
    private static InstallationContext installation;

    @BeforeClass
    public static void start() throws IOException {
        installation = new InstallationContext(1000000);
    }

    @AfterClass
    public static void stop() {
        installation.close();
    }

    @Test
    public void refusesOperationWhileCommandRuns() throws InterruptedException {
        OperationService operationService = installation.bean(OperationService.class);
        MockSystemNode node = new MockSystemNode(null, Collections.singleton("127.0.5.1"), new NodeCredentials(null, "user", "password"));

        operationService.setOperation(Operation.query);
        installation.bean(NodeCommandsService.class).runCommand(new NodeQueryCommand(node, installation.bean(NodeConnectionFactory.class)));
        try {
            // The operation is still query here, so switching to install must throw; reaching fail
            // means the guard let it through.
            operationService.setOperation(Operation.install);
            fail("An install started while the query ran");
        } catch (InstallationRuntimeException e) {
            assertEquals(InstallationErrorCode.NOT_IDLE, e.getErrorCode());
        }

        long deadline = System.currentTimeMillis() + 30000;
        // Polls every 100 ms for up to 30 seconds; the assertion after it fails if finishing the
        // query never brings the operation back to idle.
        while (operationService.getOperation() != Operation.idle && System.currentTimeMillis() < deadline) {
            Thread.sleep(100);
        }
        assertEquals(Operation.idle, operationService.getOperation());
    }
}
